/*
 * Wraps org.json reads and writes so that failures become a false result or a caller-supplied
 * default instead of an exception. Several helpers work on a nested object under the key "ext":
 * putExtValue creates it on demand, getExtString reads from it, and putExtNestedValue reaches the
 * "ext" of a child object.
 */
package com.qihoo.sdk.report.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON封装类
 */
public final class JsonUtil {
    /**
     * Reuses the array already stored under key, or creates and stores a new one, before
     * appending. If key holds a value that is not an array, getJSONArray throws, nothing is
     * appended and the result is false.
     */
    public static boolean appendJsonArrayItem(JSONObject json, String key, JSONObject object) {
        boolean result = false;
        try {
            JSONArray arr;
            if (json.has(key)) {
                arr = json.getJSONArray(key);
            } else {
                arr = new JSONArray();
                json.put(key, arr);
            }
            arr.put(object);
            result = true;
        } catch (Throwable th) {
        }
        return result;
    }

    public static boolean putValue(JSONObject json, String name, Object value) {
        boolean result = false;
        if (json != null) {
            try {
                // With org.json, a null value removes any existing mapping for name, and callers
                // rely on this to clear fields.
                json.put(name, value);
                result = true;
            } catch (Throwable th) {
            }
        }
        return result;
    }

    public static String getExtString(JSONObject json, String name, String defVal) {
        try {
            if (!(json == null || !json.has("ext"))) {
                // An "ext" entry that is not an object makes getJSONObject throw, so defVal is
                // returned.
                defVal = getStringOrDefault(json.getJSONObject("ext"), name, defVal);
            }
        } catch (Throwable th) {
        }
        return defVal;
    }

    public static boolean putExtValue(JSONObject json, String name, Object value) {
        boolean result = false;
        if (json != null) {
            try {
                JSONObject ext = null;
                if (json.has("ext")) {
                    ext = json.getJSONObject("ext");
                } else {
                    ext = new JSONObject();
                    json.put("ext", ext);
                }
                result = putValue(ext, name, value);
            } catch (Throwable th) {
            }
        }
        return result;
    }

    public static boolean putExtNestedValue(JSONObject json, String parentName, String name, Object value) {
        boolean result = false;
        if (json != null) {
            try {
                // Writes only when the parent entry already exists; the parent is never created,
                // so a missing parent yields false.
                if (json.has(parentName)) {
                    result = putExtValue(json.getJSONObject(parentName), name, value);
                }
            } catch (Throwable th) {
            }
        }
        return result;
    }

    public static String getStringOrDefault(JSONObject json, String name, String defVal) {
        try {
            if (!(json == null || !json.has(name))) {
                // getString coerces non-string values such as numbers to their text form.
                return json.getString(name);
            }
        } catch (Throwable th) {
            CommonUtil.logError("JSONUtil", "", th);
        }
        return defVal;
    }

    public static Long getLongOrDefault(JSONObject json, String name, Long defVal) {
        try {
            if (!(json == null || !json.has(name))) {
                // getLong accepts numbers and numeric strings; anything else throws, is logged and
                // yields defVal.
                return Long.valueOf(json.getLong(name));
            }
        } catch (Throwable th) {
            CommonUtil.logError("JSONUtil", "", th);
        }
        return defVal;
    }
}
