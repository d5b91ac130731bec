/*
 * ShareSDK 的替身（stand-in）：微信朋友圈平台的名字。
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
