/*
 * Builds JSON result envelopes holding error_code, error_msg and content, converts string-keyed
 * maps to JSON text, and parses JSON strings without throwing. JSON errors are logged, and the
 * partly built object or null is returned instead.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultBuilder {
    /**
     * error_code is stored as a string, so 0 becomes "0". Content that is not a JSONObject but
     * whose string form parses as a JSON object is embedded as an object. Anything else, such as
     * "ok", stays as given, and null content becomes "".
     */
    public static JSONObject toJsonObject(int errorCode, String errorMsg, Object content) {
        JSONObject result = new JSONObject();
        try {
            result.put("error_code", String.valueOf(errorCode));
            result.put("error_msg", errorMsg);

            if (null != content && !(content instanceof JSONObject)) {
                try {
                    JSONObject t = new JSONObject(String.valueOf(content));
                    content = t;
                } catch (JSONException e) {
                }
            }

            result.put("content", null == content ? "" : content);
        } catch (JSONException e) {
            LogUtils.error("JsonUtil", e.toString());
        }

        LogUtils.debug("JsonUtil", "toJSONObject, result is ", result.toString());
        return result;
    }

    public static String toJsonString(int errorCode, String errorMsg, Object content) {
        JSONObject jsonObject = toJsonObject(errorCode, errorMsg, content);
        return (null != jsonObject ? jsonObject.toString() : null);
    }

    /**
     * 将Map转换为JSON字符串，跳过空的key
     */
    public static String mapToJsonString(Map<String, ?> resultMap) {
        JSONObject resultObject = new JSONObject();
        try {
            // Null entries and null or empty keys are skipped. A null value removes its key rather
            // than storing it. A value org.json rejects, such as NaN, ends the loop and keeps the
            // entries added so far.
            if (resultMap != null && !resultMap.isEmpty()) {
                Set<? extends Map.Entry<String, ?>> resultSet = resultMap.entrySet();
                for (Map.Entry<String, ?> e : resultSet) {
                    if (e == null) {
                        continue;
                    }

                    String key = e.getKey();
                    Object val = e.getValue();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    resultObject.put(key, val);
                }
            }
        } catch (Exception e) {
            LogUtils.error("JsonUtil", e.toString());
        }

        return resultObject.toString();
    }


    /**
     * Returns null for null, empty or malformed text, and logs the parse error.
     */
    public static JSONObject parseJsonObject(String target) {
        if (!TextUtils.isEmpty(target)) {
            try {
                return new JSONObject(target);
            } catch (JSONException e) {
                LogUtils.error("JsonUtil", e.toString());
            }
        }

        return null;
    }
}
