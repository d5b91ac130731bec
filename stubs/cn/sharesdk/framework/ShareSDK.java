/*
 * ShareSDK 的替身（stand-in）：微信不在这里，分享不离开本机，见 Platform.share。
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

    public static Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = new Platform();
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}
