/*
 * Keeps two process-wide flags: whether init has run, and whether a new session has just started.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

/**
 * 网络状态：是否已初始化，是否刚产生新会话
 */
public final class NetState {

    public static volatile boolean newSession = false;

    private static volatile boolean ready = false;

    public static boolean isReady() {
        return ready;
    }

    public static void init(Context context) {
        // The context is unused, and nothing in this class sets ready back to false.
        ready = true;
    }
}
