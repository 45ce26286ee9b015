/*
 * Forwards logging from the support modules to LogUtils. debug and log both go to the debug level,
 * so they appear only when debug logging is on, while error always logs.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.util.LogUtils;

/**
 * 诊断与支持模块的日志，交给LogUtils输出
 */
public class Logger {

    public static void debug(String tag, Object... parts) {
        LogUtils.debug(tag, parts);
    }

    public static void log(String tag, Object... parts) {
        LogUtils.debug(tag, parts);
    }

    public static void error(String tag, Object... parts) {
        LogUtils.error(tag, parts);
    }
}
