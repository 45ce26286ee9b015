package com.qihoo.gamecenter.sdk.common;

/**
 * 承载界面模块的Activity
 */
public interface ActivityHost {
}
