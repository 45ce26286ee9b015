/*
 * Android logging helpers that join varargs parts into one message and expand any Throwable into
 * its stack trace. debug and verbose write only when the QHGameSDK tag is loggable at DEBUG, while
 * info and error always write.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/**
 * SDK日志：各部分依次拼接，Throwable打印其堆栈
 */
public class LogUtils {

    private static final String TAG = "QHGameSDK";

    public static boolean isDebug() {
        // The check uses the fixed TAG, not the caller's tag, so one system log-level setting
        // turns debug output on for every caller.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String tag, Object... parts) {
        if (isDebug()) {
            Log.d(tag, build(parts));
        }
    }

    public static void verbose(String tag, Object... parts) {
        if (isDebug()) {
            Log.v(tag, build(parts));
        }
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, build(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, build(parts));
    }

    private static String build(Object... parts) {
        StringBuilder sb = new StringBuilder();
        // A null parts array gives an empty message, and null elements print as "null".
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
            }
        }
        return sb.toString();
    }
}
