/*
 * Gives download code a Context by returning the one EventReporter holds.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.EventReporter;

/**
 * 未设置AppContext时，使用SDK持有的应用上下文
 */
public class ApplicationProvider {

    public static Context getContext() {
        return EventReporter.getContext();
    }
}
