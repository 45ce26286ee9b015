/*
 * Reads a string field, giving an empty string when the object is null or lacks the key.
 */
package com.qihoo.gamecenter.sdk.common.util;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * @return 字段的字符串值，没有该字段时为空串
     */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }
}
