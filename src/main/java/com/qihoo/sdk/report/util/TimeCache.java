/*
 * Stores millisecond timestamps and day numbers in PrefsCache under a key, usually a TimeKey name,
 * and compares them with the current time.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;

import java.util.Calendar;

/**
 * 缓存特定前缀和时间排期的帮助类.
 * 
 */
public final class TimeCache {

	/**
	 * The constants are used through name() as storage keys, so renaming one loses the value
	 * stored under it.
	 */
	public enum TimeKey {
		SurvivalSendTime, SurvivalSendDate, SurvivalSaveDate, LastSendDate,
		LastSendTime,
		TodayNumber, ControlUpdateTime, StartDate, TodayExceptionDate,
	}

	/**
	 * Compares whole seconds since the stored time with intervalSeconds: 7199999 ms elapsed
	 * against 7200 gives 7199, so the result is false. 0 is passed as the default for a missing
	 * time.
	 */
	public static boolean isIntervalElapsed(Context context, String prefix, long intervalSeconds) {
		long last = PrefsCache.getLong(context, prefix, 0l);
		long diff = System.currentTimeMillis() - last;
		CommonUtil.logDebug("TimeCache", "checkInterval:" + prefix + "," + diff / 1000 + "-" + intervalSeconds); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return diff / 1000 >= intervalSeconds;
	}

	public static void markNow(Context context, String prefix) {
		PrefsCache.putLong(context, prefix, System.currentTimeMillis());
	}

	public static boolean isSameDay(Context context, String prefix) {
		long last = PrefsCache.getLong(context, prefix, 0l);
		long date = today();
		CommonUtil.logDebug("TimeCache", "checkDateIsSame:" + prefix + "," + date + "-" + last); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return date == last;
	}

	public static void setToday(Context context, String prefix) {
		long dateValue = today();
		CommonUtil.logDebug("TimeCache", "setCurrentDate:" + prefix + "," + dateValue); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PrefsCache.putLong(context, prefix, dateValue);
	}

	/**
	 * @return 年*1000+当年第几天
	 */
	private static long today() {
		// Gives the local calendar day as year*1000 plus day of year, so day 45 of year Y is
		// Y*1000+45; isSameDay compares these values exactly.
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
	}
}
