/*
 * Exposes thread ids, so a caller can tell whether it runs on the main thread by comparing the two
 * values.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.os.Looper;

public class ThreadUtils {

    public static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }

    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }
}
