/*
 * Passes a tag and message straight to LogUtils.debug.
 */
package com.qihoo.gamecenter.sdk.common.util;

public class DebugLog {
    public static void debug(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }
}
