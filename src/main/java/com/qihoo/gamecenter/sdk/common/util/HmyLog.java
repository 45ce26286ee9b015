/*
 * Logs debug messages through LogUtils under the fixed tag haimayun.
 */
package com.qihoo.gamecenter.sdk.common.util;

/**
 * 海马云相关日志
 */
public class HmyLog {
    public static void log(String msg) {
        LogUtils.debug("haimayun", msg);
    }
}
