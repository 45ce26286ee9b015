/*
 * Asks Android at runtime whether debug-level logging is enabled for the fixed tag.
 */
package com.lanbevan.utils;

import android.util.Log;

/**
 * 调试日志开关
 */
public class DebugLog {
	private static final String TAG = "lanbevan";

	public static boolean isDebugEnabled() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}
}
