/*
 * 友盟推送注册回调的替身（stand-in），见 PushAgent。
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);
}
