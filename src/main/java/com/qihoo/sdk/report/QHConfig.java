/*
 * Holds the caller's settings for the report SDK as public static fields that the getters return
 * directly. Nothing is persisted, so the values last only as long as the process, and any code can
 * change them at any time.
 */
package com.qihoo.sdk.report;

import android.content.Context;

/**
 * 上报SDK的使用方设置
 */
public final class QHConfig {

    public static boolean betaVersion = false;
    /**
     * 性能级别，达到4时不使用文件锁
     */
    public static int performanceLevel = 0;
    public static boolean manualMode = false;
    public static String latitude = null;
    public static String longitude = null;
    /**
     * 数据根目录，为null时使用SD卡或应用目录
     */
    public static String basePath = null;

    /**
     * The context argument is ignored; the answer comes only from the static field.
     */
    public static boolean isBetaVersion(Context context) {
        return betaVersion;
    }

    /**
     * This is an at-least test: with performanceLevel 4, levels 3 and 4 give true and level 5
     * gives false.
     */
    public static boolean isPerformanceLevel(int level) {
        return performanceLevel >= level;
    }

    /**
     * The context is ignored, as in isBetaVersion.
     */
    public static boolean isManualMode(Context context) {
        return manualMode;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static String getBasePath() {
        return basePath;
    }
}
