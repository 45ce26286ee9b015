/*
 * Static wrappers over android.util.Log that prefix each message with the calling file's name and
 * line, such as "USDKCallback(28): text". The constant D gates all output. The one-argument forms
 * log under TAG, and the two-argument forms take the caller's tag.
 */
package com.lorririo.zpoww.util;

public class Log {
	private static final String TAG = "ZombiePoww-cocos";

	public final static boolean D = true;

	public static void i(String message) {
		if (D) {
			android.util.Log.i(TAG, makeDebugString(message));
		}
	}

	public static void v(String message) {
		if (D) {
			android.util.Log.v(TAG, makeDebugString(message));
		}
	}

	public static void d(String message) {
		if (D) {
			android.util.Log.d(TAG, makeDebugString(message));
		}
	}

	public static void w(String message) {
		if (D) {
			android.util.Log.w(TAG, makeDebugString(message));
		}
	}

	public static void e(String message) {
		if (D) {
			android.util.Log.e(TAG, makeDebugString(message));
		}
	}

	public static void i(String tag, String message) {
		if (D) {
			android.util.Log.i(tag, makeDebugString(message));
		}
	}

	public static void v(String tag, String message) {
		if (D) {
			android.util.Log.v(tag, makeDebugString(message));
		}
	}

	public static void d(String tag, String message) {
		if (D) {
			android.util.Log.d(tag, makeDebugString(message));
		}
	}

	public static void w(String tag, String message) {
		if (D) {
			android.util.Log.w(tag, makeDebugString(message));
		}
	}

	public static void e(String tag, String message) {
		if (D) {
			android.util.Log.e(tag, makeDebugString(message));
		}
	}

	private static String makeDebugString(String message) {
		Exception logException = new Exception();
		// Frame 0 is this method and frame 1 is the wrapper (i, d and so on), so frame 2 is the
		// wrapper's caller. Calling this from anywhere other than a wrapper would report the wrong
		// frame.
		StackTraceElement stackIndexer = logException.getStackTrace()[2];
		// Keeps the text before the first dot, so "Log.java" becomes "Log".
		String fileName = stackIndexer.getFileName().split("\\.")[0];
		StringBuilder debugString = new StringBuilder();
		debugString.append(fileName).append("(").append(stackIndexer.getLineNumber()).append("): ").append(message);
		return debugString.toString();
	}
}
