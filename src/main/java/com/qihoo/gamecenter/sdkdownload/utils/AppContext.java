/*
 * Keeps one process-wide Context. It is set explicitly, or on first read taken from
 * ApplicationProvider. The lock and second null check make concurrent first reads fetch the
 * fallback only while the field is still null.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;

public class AppContext {

    private static Context context;

    public static void setContext(Context context) {
        synchronized (AppContext.class) {
            AppContext.context = context;
        }
    }

    public static Context getContext() {
        if (context != null) {
            return context;
        } else {
            synchronized (AppContext.class) {
                if (context == null) {
                    context = ApplicationProvider.getContext();
                }
            }
            return context;
        }
    }
}
