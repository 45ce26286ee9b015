/*
 * Reports steps of the real-name flow as the 360sdk_realname_track event with step and detail
 * attributes. The short form sends an empty detail, e.g. step 3 sends {step=3, detail=}.
 */
package com.qihoo.gamecenter.sdk.login.plugin.realname;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import java.util.HashMap;

/**
 * 实名认证流程的打点
 */
public class RealNameTracker {

    public static void track(Context context, int step) {
        track(context, step, "");
    }

    public static void track(Context context, int step, String detail) {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("step", String.valueOf(step));
        attrs.put("detail", detail);
        StatReporter.onEvent(context, "360sdk_realname_track", attrs);
    }
}
