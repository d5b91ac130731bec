/*
 * ShareSDK 的替身（stand-in）：微信好友平台的名字。
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
