/*
 * 友盟推送客户端的替身（stand-in）：推送服务器在这里连不上，register 直接发给回调一个新的随机 deviceToken。
 */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Calls back synchronously here, whereas Umeng's real register answers asynchronously.
     */
    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(UUID.randomUUID().toString().replace("-", ""));
    }
}
