/*
 * Static helpers that read and write single values in the JSON-backed preference files opened
 * through SharedPreferencesImpl. Each file name is the given xml name with
 * CommonUtil.getPrefsSuffix(context) appended, so the same xml name can map to different files.
 * Writes go through one commit on the calling thread. Any exception is swallowed and reported as
 * false, null or 0.
 */
package com.qihoo.sdk.report.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("CommitPrefEdits")
public final class PrefsHelper {
    /**
     * Wraps the single pair in a map so that single writes share putValues' name suffixing and
     * error handling.
     */
    public static boolean putValue(Context context, String xml, String key,
                                   Object value) {
        HashMap<String, Object> map = new HashMap<> ();
        map.put(key, value);
        return putValues(context, xml, map);
    }

    /**
     * Returns true only when the commit reports success; an exception while building the name or
     * writing yields false.
     */
    public static boolean putValues(Context context, String xml, HashMap map) {
        boolean result = false;
        try {
            StringBuilder fileNameBuilder = new StringBuilder(xml);
            fileNameBuilder.append(CommonUtil.getPrefsSuffix(context));

            result = writeMap(context, fileNameBuilder.toString(), map);

        } catch (Exception ignored) {
        }

        return result;
    }

    public static String getString(Context context, String xml, String key) {
        String result = null;
        try {
            StringBuilder fileNameBuilder = new StringBuilder(xml);
            fileNameBuilder.append(CommonUtil.getPrefsSuffix(context));

            SharedPreferences preferences = SharedPreferencesImpl.open(context, fileNameBuilder.toString());
            result = preferences.getString(key, null);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns 0 both for a missing key and when opening or reading fails, so callers cannot tell
     * these cases apart.
     */
    public static long getLong(Context context, String xml, String key) {
        long l = 0L;
        try {
            StringBuilder fileNameBuilder = new StringBuilder(xml);
            fileNameBuilder.append(CommonUtil.getPrefsSuffix(context));

            SharedPreferences preferences = SharedPreferencesImpl.open(context, fileNameBuilder.toString());
            l = preferences.getLong(key, 0L);
        } catch (Exception ignored) {
        }
        return l;
    }

    /**
     * Maps each entry onto the editor by its runtime type. Keys must be Strings, or the cast
     * throws, which putValues turns into false. Types without a typed setter, such as Double, are
     * stored by toString and read back as strings.
     */
    private static boolean writeMap(Context context, String xml, Map values) {
        SharedPreferences.Editor editor = SharedPreferencesImpl.open(context, xml).edit();

        for (Object o : values.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (null == value) {
                // A null value is staged as a null string, which the editor's persist treats as
                // removing the key.
                editor.putString(key, null);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());
            } else {
                editor.putString(key, value.toString());
            }
        }

        // commit writes synchronously, so the returned flag reflects the file write.
        return editor.commit();
    }

}
