/*
 * Holds one system message, filled from a JSON object by parseJson and written back to JSON by
 * toString. Two messages count as equal when their non-null messageIds match. read is not stored
 * separately: parseJson derives it from status. Both JSON methods catch and log their exceptions
 * rather than throwing.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SystemMessage {
    public String messageId = null;
    public String title = null;
    public String content = null;
    public String time = null;
    public boolean read = false;
    public int status = 2;
    public String url = null;
    public String type = null;
    public HashMap params = null;

    /**
     * Returns false whenever this messageId is null, even when the other object is this same
     * instance.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null && this.messageId != null && o instanceof SystemMessage) {
            SystemMessage m = (SystemMessage) o;
            equal = this.messageId.equals(m.messageId);
        }

        return equal;
    }

    /**
     * Missing fields become "" rather than null. status defaults to 2. If a step throws, fields
     * parsed before it keep their new values.
     */
    public void parseJson(JSONObject joMessage) {
        try {
            this.messageId = joMessage.optString("id", "");
            this.title = joMessage.optString("title", "");
            this.content = joMessage.optString("content", "");
            this.time = joMessage.optString("time", "");
            this.status = joMessage.optInt("status", 2);
            // status 3 marks a message as read
            this.read = this.status == 3;
            this.url = joMessage.optString("url", "");
            this.type = joMessage.optString("type", "");

            // params is replaced only when a "params" object is present, so otherwise any earlier
            // map stays. Empty keys are skipped, and non-string values are stored through
            // optString as strings.
            JSONObject joParams = joMessage.optJSONObject("params");
            if (joParams != null) {
                this.params = new HashMap();
                Iterator keys = joParams.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    if (!TextUtils.isEmpty(key)) {
                        String value = joParams.optString(key, "");
                        this.params.put(key, value);
                    }
                }
            }

        } catch (Exception e) {
            com.qihoo.gamecenter.sdk.support.utils.Logger.error("SystemMessage", e.toString());
        }
    }

    /**
     * Returns null if serializing fails. read is not written, because parseJson rebuilds it from
     * status.
     */
    @Override
    public String toString() {
        String str = null;
        try {
            JSONObject joMessage = new JSONObject();
            // With org.json, putting a null value removes the key, so fields that are still null
            // are left out of the output.
            joMessage.put("id", messageId);
            joMessage.put("title", title);
            joMessage.put("content", content);
            joMessage.put("time", time);
            joMessage.put("status", status);
            joMessage.put("url", url);
            joMessage.put("type", type);

            // "params" is always written, as an empty object when there are no entries.
            JSONObject joParams = new JSONObject();
            if (params != null && params.size() > 0) {
                Iterator iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                    if (entry != null) {
                        String k = entry.getKey();
                        String v = entry.getValue();
                        if (!TextUtils.isEmpty(k)) {
                            joParams.put(k, v);
                        }
                    }
                }
            }

            joMessage.put("params", joParams);

            str = joMessage.toString();

        } catch (Exception e) {
            Logger.error("SystemMessage", e.toString());
        }

        return str;
    }

    /**
     * Returns null for an empty key, a missing map, or an absent key. The cast assumes that values
     * are Strings, as parseJson stores them.
     */
    public String getParam(String key) {
        String value = null;
        if (!TextUtils.isEmpty(key) && params != null && params.size() > 0) {
            value = (String) params.get(key);
        }
        return value;
    }
}
