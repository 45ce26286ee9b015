/*
 * Passes an event key and attribute map to StatReporter unchanged.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import java.util.HashMap;

public class StatHelper {
    public static void onEvent(Context context, String key, HashMap attrs) {
        StatReporter.onEvent(context, key, attrs);
    }
}
