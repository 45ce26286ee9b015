/*
 * Sends a tagged debug message to LogUtils.debug.
 */
package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.util.LogUtils;

public class HookLogger {
    public static void log(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }
}
