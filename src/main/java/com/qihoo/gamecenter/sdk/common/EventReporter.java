/*
 * Holds the application context that the SDK reads, and sends named events to QHStatAgent after
 * logging them. report uses the given context, or the stored one when that is null, and drops the
 * event when both are null. The parameters are copied into a new HashMap before sending.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK事件上报（交给QHStatAgent），持有SDK使用的应用上下文
 */
public class EventReporter {

    private static Context appContext;

    /**
     * 由应用启动时设置，OkHttpExecuter首次加载前必须已设置
     */
    public static void setContext(Context context) {
        // Keeps getApplicationContext rather than the argument itself, so an activity passed here
        // is not retained; a null context throws NullPointerException.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static void report(Context context, String event, Map<String, String> params) {
        LogUtils.debug("EventReporter", event, " ", params);
        Context target = context != null ? context : appContext;
        if (target != null) {
            QHStatAgent.onEvent(target, event, params == null ? null : new HashMap<String, String>(params));
        }
    }
}
