/*
 * Puts the download module's debug output behind a switch that starts on, and forwards messages to
 * LogUtils.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import com.qihoo.gamecenter.sdk.common.util.LogUtils;

/**
 * 下载模块日志，交给LogUtils输出，可关闭
 */
public class Logger {

    /**
     * volatile, so a change made on one thread is seen by threads that are logging.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isDebug() {
        // True only when this switch and LogUtils' own debug flag are both on, whereas log checks
        // only this switch.
        return enabled && LogUtils.isDebug();
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            LogUtils.debug(tag, msg);
        }
    }

    public static void log(String tag, String msg, Throwable t) {
        if (enabled) {
            LogUtils.debug(tag, msg, t);
        }
    }
}
