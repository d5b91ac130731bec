/*
 * JsBridge 的替代实现（replacement）：WebView 按名字保存 native 处理器。
 * 页面的消息以 jsbridge:// 地址的跳转到达 BridgeWebViewClient：
 *   jsbridge://call/<handlerName>/<callbackId>/<data>   页面调用 native 处理器
 *   jsbridge://answer/<callbackId>/<data>               页面处理器对 callHandler 的回答
 * 各段经 encodeURIComponent 编码。native 的回答以 loadUrl("javascript:...") 交给页面。
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "jsbridge://";
    private final Map<String, BridgeHandler> mHandlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> mCallbacks = new HashMap<String, CallBackFunction>();
    private int mCallbackId;

    /**
     * Only enables JavaScript; the JsBridge constructor also installs its own BridgeWebViewClient,
     * so here the caller must set the client.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        mHandlers.put(name, handler);
    }

    /**
     * 调用页面以 WebViewJavascriptBridge.registerHandler 注册的处理器
     */
    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = String.valueOf(++mCallbackId);
        mCallbacks.put(id, callback);
        callJs("_call(" + quote(name) + "," + quote(data) + "," + id + ")");
    }

    void handleMessage(String url) {
        String[] parts = url.substring(SCHEME.length()).split("/", -1);
        if ("answer".equals(parts[0])) {
            CallBackFunction callback = mCallbacks.remove(parts[1]);
            if (callback != null) {
                callback.onCallBack(Uri.decode(parts[2]));
            }
            return;
        }
        BridgeHandler handler = mHandlers.get(Uri.decode(parts[1]));
        final String id = parts[2];
        if (handler != null) {
            handler.handler(Uri.decode(parts[3]), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    callJs("_reply(" + id + "," + quote(data) + ")");
                }
            });
        }
    }

    private void callJs(String js) {
        loadUrl("javascript:WebViewJavascriptBridge." + js);
    }

    // javascript: 地址会被解码一次，所以 % 写成 js 的 \u0025
    private static String quote(String text) {
        return JSONObject.quote(text).replace("%", "\\u0025");
    }
}
