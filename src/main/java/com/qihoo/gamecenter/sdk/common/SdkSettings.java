/*
 * Exposes two mode flags as public static ints, both 0 at start; the getters ignore the context
 * and return whatever value any code last assigned.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

/**
 * SDK的模式设置，1为开启
 */
public class SdkSettings {
    public static int primaryMode = 0;
    public static int secondaryMode = 0;

    public static int getPrimaryMode(Context context) {
        return primaryMode;
    }

    public static int getSecondaryMode(Context context) {
        return secondaryMode;
    }
}
