/*
 * Static helpers over one private SharedPreferences file, storing the user server sequence string
 * and able to wipe the whole file.
 */
package com.lorririo.zpoww.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceManager {
	private static final int DEFAULT_KEYBOARD_HEIGHT = 400;

	private static final String PREFERENCE_NAME = "zombiepoww";

	private static SharedPreferences getPrefer(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		return pref;
	}

	public static void clear(Context context) {
		SharedPreferences pref = getPrefer(context);
		Editor edit = pref.edit();
		edit.clear();
		// commit writes synchronously before returning.
		edit.commit();
	}

	public static void saveMyUserServerSeq(Context context, String myUserServerSeq) {
		SharedPreferences pref = getPrefer(context);
		Editor edit = pref.edit();
		edit.putString("my_user_server_seq", myUserServerSeq);
		edit.commit();
	}

	public static String loadMyUserServerSeq(Context context) {
		SharedPreferences pref = getPrefer(context);
		// Returns an empty string when nothing was saved or after clear.
		String result = pref.getString("my_user_server_seq", "");
		return result;
	}
}
