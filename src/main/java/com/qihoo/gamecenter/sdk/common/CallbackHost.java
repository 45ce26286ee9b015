/*
 * A host that hands a string result back to whoever started it.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * 能把结果交回调用方的宿主
 */
public interface CallbackHost {
    void execCallback(String data);
}
