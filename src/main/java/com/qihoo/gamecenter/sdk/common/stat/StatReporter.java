/*
 * Sends statistics events to QHStatAgent; the two-argument form sends the key with null
 * attributes.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

/**
 * 统计打点，交给QHStatAgent
 */
public class StatReporter {
    public static void onEvent(Context context, String key) {
        onEvent(context, key, null);
    }

    public static void onEvent(Context context, String key, HashMap<String, String> attrs) {
        QHStatAgent.onEvent(context, key, attrs);
    }
}
