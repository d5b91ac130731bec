/*
 * Reads the Android ID once at process start and registers the app for Umeng push, keeping the
 * returned token in private preferences; getDevice_id serves the ID, and the preferences hold the
 * token.
 */
package com.galratec.guangshitong.application;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class MyAppLication extends Application {
    private static final String TAG = "MyAppLication";
    private String device_id;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read only here, so a changed ID is seen only after onCreate runs again.
        device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // 注册推送服务，保存 deviceToken 供页面获取
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "deviceToken：" + deviceToken);
                getSharedPreferences("deviceToken", MODE_PRIVATE).edit().putString("token", deviceToken).apply();
            }

        });
    }

    public String getDevice_id() {
        return device_id;
    }
}
