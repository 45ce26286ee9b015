/*
 * Holds the reporting SDK's settings in two layers: public static fields with built-in defaults,
 * read back by plain getters, and values pushed by cloud control, which are written to and read
 * from PrefsCache under fixed string keys. init must run before getContext and getVersionName
 * return anything but null and the empty string, because it is the only place the application
 * context and app version are captured. The Context-taking setters persist at once, so a value
 * stored by one caller is visible to any later getter that reads the same key.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;

import com.qihoo.sdk.report.control.ReportFlags;

import java.util.TimeZone;

/**
 * 上报SDK的配置：本地设置与云控下发后存储的值
 */
public final class ReportConfig {

    /**
     * 上报服务器地址（云控与数据上传），为空时不上报
     */
    public static String serverUrl = "";

    /**
     * 上报数据的目录名
     */
    public static String dirName = "qdas";

    /**
     * Defaults used until something assigns these public fields; 30000 for the session gap is 30
     * seconds, and both size limits are 1024 * 1024 = 1048576.
     */
    public static long maxDailyExceptions = 10;
    public static long sessionContinueMillis = 30000;
    public static long updateIntervalHours = 24;
    public static long maxCacheSize = 1024 * 1024;
    public static long minFreeSpace = 1024 * 1024;
    public static long errorReportFlags = 0;
    public static long featureFlags = 0;
    public static long logLevel = 0;

    /**
     * Set only by init and never reset, so the first non-null context passed to init stays for the
     * life of the process.
     */
    private static Context appContext;
    private static String versionName = "";

    /**
     * Once a context is stored, later calls do nothing; a null argument leaves the class
     * uninitialised, so getContext keeps returning null and getVersionName the empty string.
     */
    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            versionName = CommonUtil.getAppVersion(appContext);
        }
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Works on the caller's context rather than the stored one, so it can be used before init has
     * run.
     */
    public static Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getLibVersion() {
        return "2.13.5";
    }

    /**
     * Converts the zone's raw offset from milliseconds to hours, e.g. 19800000 ms / 3600000 = 5.5;
     * the raw offset leaves daylight saving out.
     */
    public static float getTimeZone() {
        return TimeZone.getDefault().getRawOffset() / 3600000f;
    }

    public static long getMaxDailyExceptions(Context context) {
        return maxDailyExceptions;
    }

    public static long getSessionContinueMillis(Context context) {
        return sessionContinueMillis;
    }

    public static long getUpdateIntervalHours() {
        return updateIntervalHours;
    }

    public static long getMaxCacheSize() {
        return maxCacheSize;
    }

    public static long getMinFreeSpace() {
        return minFreeSpace;
    }

    public static long getErrorReportFlags() {
        return errorReportFlags;
    }

    public static long getFeatureFlags() {
        return featureFlags;
    }

    public static long getLogLevel() {
        return logLevel;
    }

    public static String getAlInfo() {
        return "";
    }

    public static String getSfInfo(Context context) {
        return "";
    }

    /**
     * @return 云控下发的上报标志，未下发时全部允许
     */
    public static ReportFlags getReportFlags(Context context) {
        // A missing key reads as -1, whose two's-complement form has every bit set.
        return new ReportFlags(PrefsCache.getLong(context, "ReportFlags", -1));
    }

    /**
     * Writes under the same key getReportFlags reads, so the next ReportFlags built sees these
     * bits.
     */
    public static void setFlagBits(Context context, long bits) {
        PrefsCache.putLong(context, "ReportFlags", bits);
    }

    /**
     * Returns "0" until setCoreVersion has stored a value.
     */
    public static String getCoreVersion(Context context) {
        return PrefsCache.getString(context, "CoreVersion", "0");
    }

    public static void setCoreVersion(Context context, String version) {
        PrefsCache.putString(context, "CoreVersion", version);
    }

    /**
     * Each name gets its own key, e.g. a name "crash" is stored as Sampling_crash.
     */
    public static void setSamplingValue(Context context, String name, long value) {
        PrefsCache.putLong(context, "Sampling_" + name, value);
    }

    /**
     * Only a stored value above zero counts as set; a missing key reads as 0, and a stored 0 or a
     * negative value are treated the same way.
     */
    public static boolean isSamplingSet(Context context, String name) {
        return PrefsCache.getLong(context, "Sampling_" + name, 0) > 0;
    }

    public static void setTimeLimit(Context context, String name, Long value) {
        PrefsCache.putLong(context, "TimeLimit_" + name, value);
    }

    /**
     * These setters persist cloud-control values under fixed keys that nothing in this class reads
     * back, so any reader must use the same key strings with PrefsCache.
     */
    public static void setBackgroundIntervalSec(Context context, long value) {
        PrefsCache.putLong(context, "BackgroundIntervalSec", value);
    }

    public static void setTtlHours(Context context, long value) {
        PrefsCache.putLong(context, "TtlHours", value);
    }

    public static void setRetryTimes(Context context, long value) {
        PrefsCache.putLong(context, "RetryTimes", value);
    }

    public static void setSendTimeoutMs(Context context, long value) {
        PrefsCache.putLong(context, "SendTimeoutMs", value);
    }

    public static void setPayloadMaxBytes(Context context, long value) {
        PrefsCache.putLong(context, "PayloadMaxBytes", value);
    }

    public static void setBatchBytes(Context context, long value) {
        PrefsCache.putLong(context, "BatchBytes", value);
    }

    public static void setMaxMemoryBytes(Context context, long value) {
        PrefsCache.putLong(context, "MaxMemoryBytes", value);
    }

    public static void setRetryPeriod(Context context, long value) {
        PrefsCache.putLong(context, "RetryPeriod", value);
    }

    public static void setFallbackFlag(Context context, long value) {
        PrefsCache.putLong(context, "FallbackFlag", value);
    }

    public static void setMaxEvents(Context context, long value) {
        PrefsCache.putLong(context, "MaxEvents", value);
    }

    public static void setTimeoutSec(Context context, long value) {
        PrefsCache.putLong(context, "TimeoutSec", value);
    }
}
