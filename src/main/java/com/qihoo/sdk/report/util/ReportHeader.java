/*
 * Builds and caches the JSON header attached to reported data, keyed by app key. For each key the
 * cache holds two headers. The plain one is stored under the key itself, and many device and
 * locale fields appear in it only when the matching report flag is set. The full one is stored
 * under the key plus "_all", and those fields are always filled in it. getOrCreateHeader creates
 * both lazily and refreshes a few changing fields on each call; the other methods write single
 * values into the cached headers, copy missing fields from the full header into stored data, or
 * compare two headers to decide whether they describe the same reporting context.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.control.ReportFlags;
import com.qihoo.sdk.report.location.LocationInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 上报数据的Header
 */
public final class ReportHeader {
    /**
     * Maps an app key to its plain header, and the key with "_all" appended to its full header. It
     * is a static HashMap with no synchronization, shared by every method here.
     */
    public static HashMap headerCache = new HashMap();

    public static void putHeaderValue(Context context, String key, String name, Object value) {
        try {
            // Values are dropped when no header has been built for this key yet, because they are
            // only written into the cached objects.
            if (!headerCache.containsKey(key)) {
                return;
            }
            // The full header always receives the raw value.
            JsonUtil.putValue(getOrCreateHeader(context, key, true), name, value);
            boolean isTag = name.equals("tag");
            boolean isUser = name.equals("u");
            // For "tag" and "u", the plain header follows the report flags: "tag" is cleared
            // unless flag 8 is set, and "u" unless flag 6 is set. For example, putting "u" with
            // flag 6 off stores the value only in the full header and removes it from the plain
            // one, since a null value deletes the mapping.
            if (isTag || isUser) {
                ReportFlags flags = ReportConfig.getReportFlags(context);
                if (!isTag || flags.hasFlag(8)) {
                    if (isUser && !flags.hasFlag(6)) {
                        value = null;
                    }
                } else {
                    value = null;
                }
            }
            JsonUtil.putValue(getOrCreateHeader(context, key, false), name, value);
        } catch (Throwable th) {
            CommonUtil.logError("Header", "", th);
        }
    }

    public static void putCachedHeaderValue(String key, String name, Object value) {
        try {
            // Writes into the "ext" object of the plain header cached under key. When nothing is
            // cached, the lookup gives null and putExtValue returns false without writing.
            JsonUtil.putExtValue((JSONObject) headerCache.get(key), name, value);
        } catch (Throwable th) {
            CommonUtil.logError("Header", "", th);
        }
    }

    public static JSONObject getHeader(Context context, String key, boolean full) {
        // Returns the cached object itself, so any change a caller makes shows up in later uses of
        // this header.
        return getOrCreateHeader(context, key, full);
    }

    private static JSONObject getOrCreateHeader(Context context, String key, boolean full) {
        if (context == null || key == null) {
            return null;
        }
        // Both variants are created together the first time either is requested, so a call for the
        // plain header also builds the full one.
        String fullKey = key + "_all";
        if (!headerCache.containsKey(key)) {
            headerCache.put(key, createHeader(context, key, false));
        }
        if (!headerCache.containsKey(fullKey)) {
            headerCache.put(fullKey, createHeader(context, key, true));
        }
        JSONObject header = (JSONObject) headerCache.get(full ? fullKey : key);
        if (header != null) {
            try {
                // If "m1" is missing or empty, it is filled with the IMEI-type device id, so a
                // header built while that id was unavailable can pick it up on a later call.
                String imei = header.has("m1") ? header.getString("m1") : null;
                if (imei == null || imei.equals("")) {
                    header.put("m1", QHDevice.getDeviceId(context, QHDevice.a.IMEI));
                }
                // The time info is refreshed on every call, even though the rest of the header
                // stays cached.
                header.put("ti", CommonUtil.getTimeInfo());
            } catch (Throwable th) {
            }
        }
        try {
            if (QHStatAgent.qhABTestAPI != null) {
                String result = QHStatAgent.qhABTestAPI.getTestInfo(context);
                JSONObject resultJsonObj = null;
                // An empty or missing test result stores null, which removes any earlier "test"
                // entry from ext. If header is null here, putExtValue does nothing.
                JsonUtil.putExtValue(header, "test", (result == null || result.isEmpty()) ? resultJsonObj : result);
            }
        } catch (Throwable th) {
        }
        return header;
    }

    /**
     * 合并缓存中未放入Header Data中的值
     */
    public static void mergeCachedHeader(Context context, String key, JSONObject headerData) {
        if (headerData != null) {
            try {
                JSONObject all = getOrCreateHeader(context, key, true);
                Iterator allkeys = all.keys();
                while (allkeys.hasNext()) {
                    String name = (String) allkeys.next();
                    // Only keys absent from headerData are copied, so values already stored there
                    // take precedence over the current full header.
                    if (!headerData.has(name)) {
                        headerData.put(name, all.get(name));
                    }
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * 重新生成当前appkey的Header
     */
    public static void refreshHeader(Context context) {
        String key = CommonUtil.getAppKey(context);
        if (key != null) {
            // Only the plain header is rebuilt; the full "_all" header and the headers of other
            // keys stay as cached.
            JSONObject header = createHeader(context, key, false);
            headerCache.put(key, header);
        }
    }

    /**
     * Fills a new header step by step. If any step throws, filling stops there and the partly
     * filled object is still returned. With a null context, an empty object is returned.
     */
    private static JSONObject createHeader(Context context, String key, boolean full) {
        JSONObject header = new JSONObject();
        if (context == null) {
            CommonUtil.logWarn("Header", "createHeader时context对象为空");
        } else {
            try {
                ReportConfig.init(context);
                context = ReportConfig.getAppContext(context);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                ReportFlags ctl = ReportConfig.getReportFlags(context);
                String imei = QHDevice.getDeviceId(context, QHDevice.a.IMEI);
                String subscriberId = null;
                if (tm != null) {
                    try {
                        // A failure reading the SIM operator falls back to an empty string.
                        // Without a TelephonyManager it stays null, and either value is passed to
                        // getOperator below.
                        subscriberId = tm.getSimOperator();
                    } catch (Throwable th) {
                        subscriberId = "";
                    }
                }
                // Each "|| full" makes a flag-gated field unconditional in the full header.
                if (ctl.hasFlag(0) || full) {
                    JsonUtil.putValue(header, "mo", Build.MODEL);
                }
                JsonUtil.putValue(header, "vc", Integer.valueOf(CommonUtil.getVersionCode(context)));
                // In manual mode, "ma" is skipped even for the full header; the same holds for
                // "bid" below.
                if (!QHConfig.isManualMode(context) && (ctl.hasFlag(7) || full)) {
                    try {
                        JsonUtil.putValue(header, "ma", CommonUtil.getMacAddress());
                        JsonUtil.putExtValue(header, "ma", CommonUtil.getMacAddressExt(context));
                    } catch (Throwable th) {
                    }
                }
                JsonUtil.putValue(header, "sv", "2.13.5_1eb2f943");
                header.put("ti", CommonUtil.getTimeInfo());
                header.put("os", "android");
                header.put("sc", outMetrics.widthPixels + "x" + outMetrics.heightPixels);
                header.put("ov", CommonUtil.getOsVersion());
                if (ctl.hasFlag(9) || full) {
                    header.put("im", imei);
                }
                //deviceid
                header.put("m1", QHDevice.getDeviceId(context, 20));
                header.put("m2", CommonUtil.getM2Id(context));
                JsonUtil.putExtValue(header, "dm2", QHDevice.getDeviceId(context, 21));
                JsonUtil.putExtValue(header, "aaid", CommonUtil.getAaid(context));
                JsonUtil.putExtValue(header, "aid", QHDevice.getDeviceId(context, 5));
                String sid = QHDevice.getDeviceId(context, 2);
                // "sid" and "mid" are added to ext only when the returned id is non-empty.
                if (!sid.equals("")) {
                    JsonUtil.putExtValue(header, "sid", sid);
                }
                String mid = QHDevice.getDeviceId(context, 3);
                if (!mid.equals("")) {
                    JsonUtil.putExtValue(header, "mid", mid);
                }
                if (ctl.hasFlag(13) || full) {
                    header.put("cp", CommonUtil.getCpuInfo());
                }
                header.put("sn", 0);
                // "ls" and "ts" are read from the session preferences when the header is built,
                // and getOrCreateHeader does not refresh them.
                header.put("ls", PrefsHelper.getLong(context, "QH_SDK_sessionID", "TotalSession"));
                header.put("ts", PrefsHelper.getLong(context, "QH_SDK_sessionID", "TodaySession"));
                if (ctl.hasFlag(3) || full) {
                    header.put("bo", Build.BOARD);
                }
                // "ct" records when this header was created, unlike "ti", which getOrCreateHeader
                // updates on each call.
                header.put("ct", System.currentTimeMillis());
                if (ctl.hasFlag(1) || full) {
                    header.put("op", CommonUtil.getOperator(subscriberId));
                }
                if (ctl.hasFlag(2) || full) {
                    header.put("co", Locale.getDefault().getCountry());
                }
                header.put("n", CommonUtil.getNetworkType(context));
                header.put("ne", CommonUtil.getNetworkInfo(context));
                if (ctl.hasFlag(5) || full) {
                    header.put("mf", Build.MANUFACTURER);
                }
                if (ctl.hasFlag(4) || full) {
                    header.put("br", Build.BRAND);
                }
                if (ctl.hasFlag(10) || full) {
                    header.put("la", Locale.getDefault().getLanguage());
                }
                header.put("ch", CommonUtil.getChannel(context));
                header.put("pa", context.getPackageName());
                header.put("k", key);
                // Extra tags go into this header's ext, and also into the header already cached
                // under the current app key.
                if (ctl.hasFlag(8) || full) {
                    header.put("tag", PrefsCache.getString(context, "tag", null));
                    fillExtraTags(context, header);
                }
                if (ctl.hasFlag(6) || full) {
                    header.put("u", PrefsCache.getString(context, "uid", null));
                }
                if (!QHConfig.isManualMode(context) && (ctl.hasFlag(18) || full)) {
                    JsonUtil.putExtValue(header, "bid", CommonUtil.getBluetoothId(context));
                }
                header.put("vn", ReportConfig.getVersionName());
                header.put("lv", ReportConfig.getLibVersion());
                // Location is added only when flags 14 and 15 are both set; full does not override
                // this. Configured coordinates are used unless either is null, in which case both
                // come from CommonUtil.getLocation, and nothing is written unless both values end
                // up non-null.
                if (ctl.hasFlag(14) && ctl.hasFlag(15)) {
                    String latitude = QHConfig.getLatitude();
                    String longitude = QHConfig.getLongitude();
                    if (latitude == null || longitude == null) {
                        LocationInfo locationInfo = CommonUtil.getLocation(context);
                        if (locationInfo != null) {
                            latitude = locationInfo.latitude;
                            longitude = locationInfo.longitude;
                        }
                    }
                    if (latitude != null && longitude != null) {
                        header.put("lt", latitude);
                        header.put("lo", longitude);
                    }
                }
                JsonUtil.putExtValue(header, "tz", Float.valueOf(ReportConfig.getTimeZone()));
                JsonUtil.putExtValue(header, "abt", PrefsCache.getString(ReportConfig.getContext(), "AbTestCase", null));
                JsonUtil.putExtValue(header, "ab", PrefsCache.getString(ReportConfig.getContext(), "AbTestTag", null));
                JsonUtil.putExtValue(header, "as", CommonUtil.getAsInfo(context));
                // Feature flags 4 and 1 gate "al" and "sf" in both variants alike.
                if (CommonUtil.hasFlag(ReportConfig.getFeatureFlags(), 4)) {
                    JsonUtil.putExtValue(header, "al", ReportConfig.getAlInfo());
                }
                if (CommonUtil.hasFlag(ReportConfig.getFeatureFlags(), 1)) {
                    JsonUtil.putExtValue(header, "sf", ReportConfig.getSfInfo(context));
                }
            } catch (Throwable th) {
                // Feature flag 2 decides whether the failure is also reported as an error event
                // before it is logged.
                if (CommonUtil.hasFlag(ReportConfig.getFeatureFlags(), 2)) {
                    QHStatAgent.onError(context, CommonUtil.getStackTraceString(th), "dcsdk");
                }
                CommonUtil.logError("Header", "", th);
            }
        }
        return header;
    }

    /**
     * 标识上报数据的生成地点，有来自服务的，和调用接口生成的
     */
    public static void markServiceData(Context context, boolean isService) {
        // Changes the plain header of the current app key in place. isSameHeader compares "se"
        // exactly, so switching between service data and interface data makes headers differ.
        JSONObject header = getOrCreateHeader(context, CommonUtil.getAppKey(context), false);
        if (isService) {
            JsonUtil.putExtValue(header, "se", "1");
            if (QHStatAgent.isLoggingEnabled()) {
                CommonUtil.logDebug("ServiceData", "数据从服务中生成：\n" + header);
            }
        } else {
            // A null value removes "se" from ext rather than storing null.
            JsonUtil.putExtValue(header, "se", null);
            if (QHStatAgent.isLoggingEnabled()) {
                CommonUtil.logDebug("ServiceData", "数据不是从服务中生成：\n" + header);
            }
        }
    }

    private static String tagKey(int idx) {
        // Index 0 maps to "tag1", so tags are numbered from one.
        return "tag" + (idx + 1);
    }

    /**
     * 向指定的扩展Tag中的写值
     */
    public static void setExtraTag(Context context, String tag, QHStatAgent.ExtraTagIndex index) {
        // The enum ordinal picks the slot, so the second constant writes "tag2". The value goes
        // only into the cached plain header's ext.
        final String TAG = tagKey(index.ordinal());
        putCachedHeaderValue(CommonUtil.getAppKey(context), TAG, tag);
    }

    private static void fillExtraTags(Context context, JSONObject header) {
        // Exactly ten slots are filled. The array from getExtraTags needs at least ten entries, or
        // the loop throws and createHeader's filling stops at this point.
        final int size = 10;
        String[] tagArray = PrefsCache.getExtraTags(context);
        for (int i = 0; i < size; i++) {
            String tagKey = tagKey(i);
            String val = tagArray[i];
            // Each tag is written twice: into the ext of the header cached under the current app
            // key, and into the header being built, which may not be cached yet.
            putCachedHeaderValue(CommonUtil.getAppKey(context), tagKey, val);
            JsonUtil.putExtValue(header, tagKey, val);
        }
    }

    /**
     * Returns true only when both headers exist and all of the following hold: "k" and "vn" match
     * ignoring case; at least one of mcv1 and mcv2 is zero or less; "u" and "pa" match ignoring
     * case; ext "abt", "ab", "test" and "as" match ignoring case; and ext "se" matches exactly. A
     * missing "k" or "vn" makes getString throw, which yields false.
     */
    public static boolean isSameHeader(JSONObject header1, long mcv1, JSONObject header2, long mcv2) {
        boolean result = false;
        try {
            if (!(header1 == null || header2 == null)) {
                String appkey1 = header1.getString("k");
                String appkey2 = header2.getString("k");
                String verName1 = header1.getString("vn");
                String verName2 = header2.getString("vn");
                String user1 = JsonUtil.getStringOrDefault(header1, "u", "");
                String user2 = JsonUtil.getStringOrDefault(header2, "u", "");
                String package1 = JsonUtil.getStringOrDefault(header1, "pa", "");
                String package2 = JsonUtil.getStringOrDefault(header2, "pa", "");
                if (!appkey1.equalsIgnoreCase(appkey2)) {
                    CommonUtil.logDebug("Header", "appkey有变化");
                } else if (!verName1.equalsIgnoreCase(verName2)) {
                    CommonUtil.logDebug("Header", "版本已有变化");
                } else if (mcv1 <= 0 || mcv2 <= 0) {
                    if (!user1.equalsIgnoreCase(user2)) {
                        CommonUtil.logDebug("Header", "UserId已有变化");
                    } else if (!package1.equalsIgnoreCase(package2)) {
                        CommonUtil.logDebug("Header", "PackageName已有变化");
                    } else {
                        String abtestCase1 = JsonUtil.getExtString(header1, "abt", "");
                        String abtestTag1 = JsonUtil.getExtString(header1, "ab", "");
                        String abtestCase2 = JsonUtil.getExtString(header2, "abt", "");
                        String abtestTag2 = JsonUtil.getExtString(header2, "ab", "");
                        if (!abtestCase1.equalsIgnoreCase(abtestCase2) || !abtestTag1.equalsIgnoreCase(abtestTag2)) {
                            CommonUtil.logDebug("Header", "ABTest已有变化");
                        } else if (JsonUtil.getExtString(header1, "test", "").equalsIgnoreCase(JsonUtil.getExtString(header2, "test", ""))) {
                            if (JsonUtil.getExtString(header1, "as", "").equalsIgnoreCase(JsonUtil.getExtString(header2, "as", ""))) {
                                if (JsonUtil.getExtString(header1, "se", "").equals(JsonUtil.getExtString(header2, "se", ""))) {
                                    result = true;
                                } else {
                                    CommonUtil.logDebug("Header", "数据写入位置发生变化");
                                }
                            }
                        }
                    }
                } else {
                    CommonUtil.logDebug("Header", "type已有变化");
                }
            } else {
                CommonUtil.logDebug("Header", "基础信息为空");
            }
        } catch (Throwable th) {
        }
        return result;
    }
}
