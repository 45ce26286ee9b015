/*
 * Static entry point for statistics: onEvent and onError build JSON records and hand them to
 * ReportSender, which caches and uploads them. onError uses a per-thread flag so reporting an
 * error cannot recurse.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.sdk.report.store.ReportSender;
import com.qihoo.sdk.report.util.JsonBuilder;
import com.qihoo.sdk.report.util.PrefsCache;
import com.qihoo.sdk.report.util.ReportConfig;

import java.util.HashMap;

/**
 * 上报SDK的入口：事件与错误上报
 */
public final class QHStatAgent {

    /**
     * A/B测试信息的提供者，由接入方设置
     */
    public interface ABTestAPI {
        String getTestInfo(Context context);

        String getTestInfo(Context context, String event);
    }

    /**
     * Null until the integrating app assigns an implementation.
     */
    public static ABTestAPI qhABTestAPI = null;

    public enum SamplingPlan {
        A, B
    }

    public enum ExtraTagIndex {
        Ext1, Ext2, Ext3, Ext4, Ext5, Ext6, Ext7, Ext8, Ext9, Ext10
    }

    /**
     * Non-null only while onError is sending on this thread. If code under that send calls onError
     * again, the nested call returns at once instead of recursing.
     */
    private static final ThreadLocal<Boolean> reportingError = new ThreadLocal<Boolean>();

    public static boolean isLoggingEnabled() {
        return LogUtils.isDebug();
    }

    public static void setDefaultReportPolicy(Context context, int policy) {
        // The policy is stored as a long in PrefsCache under "ReportPolicy".
        PrefsCache.putLong(context, "ReportPolicy", policy);
    }

    public static void onEvent(Context context, String key, HashMap<String, String> params) {
        ReportSender.send(context, JsonBuilder.buildEventJson(context, key, null, params, 1, null, null, System.currentTimeMillis()));
    }

    /**
     * 上报SDK自身的错误；上报过程中再出错时不再上报
     */
    public static void onError(Context context, String error, String tag) {
        if (reportingError.get() != null) {
            return;
        }
        reportingError.set(Boolean.TRUE);
        try {
            ReportSender.send(context, JsonBuilder.buildLogJson(error, "error", tag, System.currentTimeMillis(), ReportConfig.getVersionName()));
        } finally {
            // remove is used rather than setting FALSE, because the guard tests for null, and any
            // stored value would block later reports on this thread.
            reportingError.remove();
        }
    }
}
