/*
 * Builds the JSON records the reporter sends: log entries, the header wrapper, events and
 * sessions. buildLogJson, buildHeaderJson and buildSessionJson log any failure and return whatever
 * was filled in so far. buildEventJson rethrows unchecked, so the caller never receives a
 * half-built event. Event records also gain network type, session id, a random 0–99 value, a
 * process/thread tag, and the A/B test ids when qhABTestAPI is set.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHStatAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder
{
    public static JSONObject buildLogJson(String stacktrace, String level, String activities, long millis, String vn)
    {
        JSONObject json = new JSONObject();

        try
        {
            // The stack trace is URL-encoded as UTF-8. If encoding fails, no later field is put
            // and the returned object is empty.
            json.put("stacktrace", URLEncoder.encode(stacktrace, "utf-8"));
            json.put("time", millis);
            json.put("level", level);
            json.put("activity", activities);
            JsonUtil.putExtValue(json, "vn", vn);
        }
        catch (JSONException e)
        {
            CommonUtil.logError("JSON", "JSON", e);
        }
        catch (UnsupportedEncodingException e)
        {
            CommonUtil.logError("JSON", "Unsupported", e);
        }
        catch (Throwable e)
        {
            CommonUtil.logError("JSON", "", e);
        }

        return json;
    }

    public static JSONObject buildHeaderJson(Context context, long firstStartupMillis)
    {
        String appkey = CommonUtil.getAppKey(context);
        // "fs" is added inside the header object itself, which is then wrapped together with type
        // 2.
        JSONObject header = ReportHeader.getHeader(context, appkey, false);
        JSONObject json = new JSONObject();

        try
        {
            JsonUtil.putExtValue(header, "fs", firstStartupMillis);
            json.put("header", header);
            json.put("type", 2);
        }
        catch (Throwable e)
        {
            CommonUtil.logError("JSON", "", e);
        }

        return json;
    }

    public static JSONObject buildEventJson(Context context, String key, String label, HashMap segMap, int acc, String abt, AbTestTag ab, long millis)
    {
        try
        {
            JSONObject evtJson = new JSONObject();
            evtJson.put("time", millis);
            evtJson.put("key", key);
            evtJson.put("label", label);
            evtJson.put("acc", acc);

            // A null or empty segMap adds no "seg" key; each map value is put as it is.
            if (segMap != null && segMap.size() > 0)
            {
                JSONObject segJson = new JSONObject();

                for (String s : (Set<String>) segMap.keySet())
                {
                    segJson.put(s, segMap.get(s));
                }

                evtJson.put("seg", segJson);
            }

            JsonUtil.putExtValue(evtJson, "ne", CommonUtil.getNetworkType(context));
            JsonUtil.putExtValue(evtJson, "session", DeviceInfo.getSessionId(context));
            // A new Random per call gives a value from 0 to 99 inclusive.
            JsonUtil.putExtValue(evtJson, "$r", new Random().nextInt(100));
            // Example: process "com.app" with pid 1234 and tid 1240 gives "com.app_1234_1240".
            JsonUtil.putExtValue(evtJson, "pti", CommonUtil.getProcessName(Process.myPid()) + "_" + Process.myPid() + "_" + Process.myTid());

            // abt and ab are added together, and only when abt is non-empty. Here ab is put as the
            // object, while buildSessionJson puts ab.name().
            if (!TextUtils.isEmpty(abt))
            {
                JsonUtil.putExtValue(evtJson, "abt", abt);
                JsonUtil.putExtValue(evtJson, "ab", ab);
            }
            putAbTestInfo(context, evtJson, key);

            return evtJson;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    private static void putAbTestInfo(Context context, JSONObject evtJson, String evt)
    {
        try
        {
            if (QHStatAgent.qhABTestAPI == null)
            {
                CommonUtil.logWarn("JSON", "qhABTestAPI is null return ");
                return;
            }

            // The string is parsed for testId, planId and isTest. Both ids must be non-empty, and
            // isTest is stored as 1 only when true. Parse errors are logged, so a bad string does
            // not fail the event.
            String abDataJson = QHStatAgent.qhABTestAPI.getTestInfo(context, evt);
            if (!TextUtils.isEmpty(abDataJson))
            {
                JSONObject abJson = new JSONObject(abDataJson);
                String t = abJson.optString("testId");
                String p = abJson.optString("planId");
                boolean b = abJson.optBoolean("isTest", false);
                if (!TextUtils.isEmpty(t) && !TextUtils.isEmpty(p))
                {
                    JsonUtil.putExtValue(evtJson, "testId", t);
                    JsonUtil.putExtValue(evtJson, "planId", p);
                    if (b)
                        JsonUtil.putExtValue(evtJson, "isTest", 1);
                }
            }
        }
        catch (Throwable e)
        {
            CommonUtil.logError("JSON", "", e);
        }
    }

    public static JSONObject buildSessionJson(String activities, long start, long end, long duration, String label, String abt, AbTestTag ab)
    {
        JSONObject sessionJson = new JSONObject();

        try
        {
            sessionJson.put("start_millis", start);
            sessionJson.put("end_millis", end);
            sessionJson.put("duration", duration);
            sessionJson.put("activities", activities);
            sessionJson.put("label", label);

            if (!TextUtils.isEmpty(abt))
            {
                JsonUtil.putExtValue(sessionJson, "abt", abt);
                // If ab is null while abt is non-empty, name() throws and the catch logs it. The
                // record keeps the fields already put, including abt.
                JsonUtil.putExtValue(sessionJson, "ab", ab.name());
            }
        }
        catch (Throwable e)
        {
            CommonUtil.logError("JSON", "", e);
        }

        return sessionJson;
    }

    // 重新抛出受检异常而无需声明
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
