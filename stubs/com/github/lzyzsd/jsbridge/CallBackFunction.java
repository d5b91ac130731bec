/*
 * JsBridge 的替代实现（replacement）：把结果交给调用方的回调。
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
