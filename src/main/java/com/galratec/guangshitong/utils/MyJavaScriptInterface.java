/*
 * Gives page JavaScript four entry points, each forwarding to the same-named WebActivity method on
 * the main thread. Each returns to the page before that work runs, so no result or failure reaches
 * the JavaScript caller; answers have to come back some other way, for example through the bridge.
 */
package com.galratec.guangshitong.utils;

import android.webkit.JavascriptInterface;

import com.galratec.guangshitong.activity.WebActivity;

/**
 * 以 "android" 注入页面；页面的调用来自 js 线程，转到主线程执行
 */
public class MyJavaScriptInterface {
    private WebActivity mActivity;

    public MyJavaScriptInterface(WebActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void openApk(final String packageName) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.openApk(packageName);
            }
        });
    }

    @JavascriptInterface
    public void takePicture() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.takePicture();
            }
        });
    }

    @JavascriptInterface
    public void pickPicture() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.pickPicture();
            }
        });
    }

    @JavascriptInterface
    public void scanQRCode() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.scanQRCode();
            }
        });
    }
}
