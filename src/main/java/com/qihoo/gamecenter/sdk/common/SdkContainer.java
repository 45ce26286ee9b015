package com.qihoo.gamecenter.sdk.common;

/**
 * SDK的界面容器：承载界面模块并把结果交回调用方
 */
public interface SdkContainer extends ActivityHost, CallbackHost {
}
