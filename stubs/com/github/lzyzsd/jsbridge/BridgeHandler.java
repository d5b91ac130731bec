/*
 * JsBridge 的替代实现（replacement）：页面调用的 native 处理器。
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
