/*
 * Receives the string result of a dispatched SDK function.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * SDK功能的结果回调
 */
public interface IDispatcherCallback {
    void onFinished(String data);
}
