/*
 * JsBridge 的替代实现（replacement）：接住页面发来的 jsbridge:// 消息（在主线程执行处理器），
 * 页面加载完成后注入 window.WebViewJavascriptBridge。
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
        + "var callbacks={},handlers={},n=0;"
        + "function send(path,data){var f=document.createElement('iframe');f.style.display='none';"
        + "f.src='" + BridgeWebView.SCHEME + "'+path+'/'+encodeURIComponent(data==null?'':"
        + "typeof data=='string'?data:JSON.stringify(data));document.documentElement.appendChild(f);}"
        + "window.WebViewJavascriptBridge={"
        + "callHandler:function(name,data,callback){callbacks[++n]=callback;send('call/'+encodeURIComponent(name)+'/'+n,data);},"
        + "registerHandler:function(name,handler){handlers[name]=handler;},"
        + "_reply:function(id,data){if(callbacks[id])callbacks[id](data);},"
        + "_call:function(name,data,id){if(handlers[name])handlers[name](data,function(r){send('answer/'+id,r);});}};"
        + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})()";
    private final BridgeWebView mWebView;

    public BridgeWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.SCHEME)) {
            mWebView.handleMessage(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Injects the script and nothing else; JsBridge also delivers here the messages native
        // code sent before the page finished, a queue this stub lacks.
        mWebView.loadUrl(BRIDGE_JS);
    }
}
