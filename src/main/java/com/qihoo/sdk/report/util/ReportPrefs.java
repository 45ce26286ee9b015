/*
 * Wraps Android SharedPreferences for the reporting SDK. It reads and writes typed values in one
 * default file whose name is the base name followed by the app key, and it copies three legacy
 * files into that file once. Every accessor opens its file through getPrefs, which works out the
 * file name and, from API 11 on, opens it in multi-process mode. Writes use commit, so they block
 * and report whether they succeeded. Most reads and writes catch any Throwable and, when
 * error-report flag 3 is set, send the stack trace through QHStatAgent.onError. Three synchronized
 * methods keep an upload-immediately marker, stored as a non-empty string under one fixed key.
 */
package com.qihoo.sdk.report.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.Map;
import java.util.Set;

public final class ReportPrefs {

    /**
     * 升级SharedPreferences
     * <p>
     * SP升级方案：1、升级前的从老的SP读出来，2、判断当前本应用有无相关升级标记，如果有则不再升级
     * 3、把旧的数据拷贝到新的SP才并设置新升级标志
     *
     * @param context context
     */
    public static void upgradeSharedPreferences(Context context) {
        // The whole migration sits inside one Throwable catch, so a failure in one file silently
        // skips that file and every file after it in the array.
        try {
            // 需要做升级的文件
            String[] contentArray = new String[]{"QH_SDK_UserData",
                    "QH_SDK_ReportPolicy", "QH_SDK_TIMES"};

            // 遍历需要升级的SP文件
            for (int index = 0; index < contentArray.length; ++index) {
                String spName = contentArray[index];

                // 当前文件的升级标志
                String updateCheckTag = "KEY_SP_UPDATE_TAG" + spName;

                // 判断是否是第一次启动本应用，
                String hasUpdate = getString(context, updateCheckTag, null);

                // The legacy file is opened under its bare name, without the app key. The target
                // editor always writes to the default file plus the app key, so all three legacy
                // files are merged into one file. The done-tag read just above comes from that
                // same target file.
                SharedPreferences oldSharedPreferences = getPrefs(context,
                        spName, false);

                // Each legacy file gets its own editor and its own commit. If a key appears in
                // more than one legacy file, the file later in the array overwrites the earlier
                // value.
                SharedPreferences.Editor newSharedPreferenceEditor = getPrefs(context, null,
                        true).edit();

                // 当前APP第一次启动时需要升级SP文件修改
                if (hasUpdate == null) {

                    // 读出老SP的值，并将其赋值给
                    // 新的SharedPreferences对应的文件(spName + appkey)
                    Map<String, ?> values = oldSharedPreferences.getAll();
                    for (Map.Entry<String, ?> entry : values.entrySet()) {
                        // Only String, Integer, Long, Float and Boolean values are copied. Set
                        // values and any other type are dropped.
                        Object v = entry.getValue();
                        String key = entry.getKey();
                        // 当原包中使用到String类型值时
                        if (v instanceof String) {
                            String value = (String) v;
                            newSharedPreferenceEditor.putString(key, value);
                        } else if (v instanceof Set<?>) {
                            // 遇到是尝试值为set，直接丢弃
                        } else if (v instanceof Integer) {
                            Integer value = (Integer) v;
                            newSharedPreferenceEditor.putInt(key, value);
                        } else if (v instanceof Long) {
                            Long value = (Long) v;
                            newSharedPreferenceEditor.putLong(key, value);
                        } else if (v instanceof Float) {
                            Float value = (Float) v;
                            newSharedPreferenceEditor.putFloat(key, value);
                        } else if (v instanceof Boolean) {
                            Boolean value = (Boolean) v;
                            newSharedPreferenceEditor
                                    .putBoolean(key, value);
                        }

                        // 设置当前文件的升级标志
                        newSharedPreferenceEditor.putString(updateCheckTag, "Y");
                    }
                    // 最后同步数据到文件，如果同步失败则上报错误并记录日志
                    if (!newSharedPreferenceEditor.commit()) {
                        // Flag 3 in the error-report flags decides whether a failed commit is also
                        // reported as an error event. The warning below is logged either way.
                        if (CommonUtil.hasFlag(ReportConfig.getErrorReportFlags(), 3)) {
                            QHStatAgent.onError(context, "升级SharedPreferences失败",
                                    "dcsdk");
                        }

                        CommonUtil.logWarn("SPUtils", "升级SharedPreferences失败");
                    }
                }
            }
        } catch (Throwable err) {
            // 异常时不做处理
        }
    }

    /**
     * [获取SharedPreferences,并根据key时候是当前应用标识]
     *
     * @param context context
     * @param fileName 文件名，为null时使用默认文件名
     * @param useAppKey true or false
     * @return sp
     */
    @SuppressLint("InlinedApi")
    private static SharedPreferences getPrefs(Context context, String fileName,
            boolean useAppKey) {

        // 如果文件名为null则设置为默认的文件名
        fileName = (fileName == null) ? "QH_SDK_UserData" : fileName;

        // 如果需要绑定当前应用的Key，则根据当前应用的key
        // 为当前SP文件命名(补齐后的文件名为$fileName + $appKey)
        fileName = useAppKey ? getPrefsName(context, fileName) : fileName;

        // The file name is resolved in two steps. A null name becomes QH_SDK_UserData, and when
        // useAppKey is true the app key is appended to it.
        SharedPreferences sharedPreference;

        // API LEVEL >= 11时使用多进程模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // MODE_MULTI_PROCESS asks the framework to reload the file from disk when another
            // process has changed it, so values written by other SDK processes are seen.
            sharedPreference = ReportConfig
                    .getAppContext(context).getSharedPreferences(
                            fileName, Context.MODE_MULTI_PROCESS);
        } else {
            sharedPreference = ReportConfig
                    .getAppContext(context).getSharedPreferences(
                            fileName, Context.MODE_PRIVATE);
        }

        return sharedPreference;
    }

    /**
     * SharedPreferences对应的文件名:$fileName + $appKey
     *
     * @param context context
     * @param spFileName fileName
     * @return file name
     */
    private static String getPrefsName(Context context, String spFileName) {
        // Example: base name QH_SDK_UserData with app key k1 gives QH_SDK_UserDatak1. A null key
        // would add the text "null", because Java string concatenation does that.
        spFileName = (spFileName == null) ? "QH_SDK_UserData" : spFileName;
        spFileName += CommonUtil.getAppKey(context);
        return spFileName;
    }

    /**
     * Write data to SharedPreferences <br>
     *
     * @param context context
     * @param key     key
     * @param value   value
     */
    public static void putValue(Context context, String key, Object value) {
        // 默认写入QH_SDK_UserData文件
        putValueInFile(null, context, key, value, true);
    }

    public static void putValueInFile(String fileName, Context context,
                                      String key, Object value, boolean useAppKey) {
        // The commit result is discarded, so callers cannot tell whether the write reached disk.
        commitValue(context, fileName, key, value, useAppKey);

    }

    private static boolean commitValue(Context context, String fileName,
                                       String key, Object value, boolean useAppKey) {

        // The log line includes the value, so anything written here also shows up in debug logs.
        CommonUtil.logDebug("SPUtils", "putValue: fileName: " + fileName
                + " key: " + key + " value: " + value
                + " withAppKey: " + useAppKey);

        boolean ret = false;
        try {
            SharedPreferences.Editor sf = getPrefs(context, fileName, useAppKey).edit();

            // Value其实可能是基本类型也有可能是其本身
            if (value == null) {
                // In SharedPreferences, putString with a null value removes the key. Writing null
                // therefore deletes the entry.
                sf.putString(key, null);
            } else if (value instanceof String) {
                sf.putString(key, (String) value);
            } else if (value instanceof Integer) {
                sf.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                sf.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                sf.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                sf.putLong(key, (Long) value);
            } else {
                // Any other type is stored as its toString text, so it can only be read back with
                // getString.
                sf.putString(key, value.toString());
            }
            // commit writes synchronously and returns false if the write fails. False is also
            // returned when an exception skips this line.
            ret = sf.commit();
        } catch (Throwable err) {
            if (CommonUtil.hasFlag(ReportConfig.getErrorReportFlags(), 3)) {
                QHStatAgent.onError(context, CommonUtil.getStackTraceString(err), "dcsdk");
            }
            CommonUtil.logError("SPUtils", "", err);
        }
        return ret;
    }

    /**
     * [查找SDK默认sp文件中当前应用之前存入的key的值]
     *
     * @param context  context
     * @param key 参数键值
     * @param def 默认值
     * @return string
     */
    public static String getString(Context context, String key, String def) {
        return getStringInFile(null, context, key, def, true);
    }

    public static String getStringInFile(String spFileName, Context context,
                                         String key, String def, boolean useAppKey) {

        CommonUtil.logDebug("SPUtils", "getString fileName: "
                + spFileName + " context: " + context + " key: "
                + key + " default: " + def + " useAppKey:" + useAppKey);

        String ret = def;
        try {
            // getString throws ClassCastException if the stored value is not a String. The catch
            // below then leaves ret at def.
            ret = getPrefs(context, spFileName, useAppKey).getString(key, def);
        } catch (Throwable err) {
            if (CommonUtil.hasFlag(ReportConfig.getErrorReportFlags(), 3)) {
                QHStatAgent.onError(context, CommonUtil.getStackTraceString(err), "dcsdk");
            }
        }
        return ret;
    }

    /**
     * [查找SDK默认sp文件中当前应用之前存入的key的值]
     *
     * @param context  context
     * @param key    参数键值
     * @param defaultObject 默认值
     * @return long
     */
    public static Long getLong(Context context, String key, Long defaultObject) {

        String spFileName = null;
        boolean useAppKey = true;

        CommonUtil.logDebug("SPUtils", "getString fileName: "
                + spFileName + " context: " + context + " key: "
                + key + " default: " + defaultObject + " useAppKey:"
                + useAppKey);

        Long ret = defaultObject;
        try {
            // The Long default is unboxed for getLong. A null default throws NullPointerException,
            // which is caught, so the method returns null.
            ret = getPrefs(context, spFileName, useAppKey)
                    .getLong(key, defaultObject);
        } catch (Throwable err) {
            if (CommonUtil.hasFlag(ReportConfig.getErrorReportFlags(), 3)) {
                QHStatAgent.onError(context, CommonUtil.getStackTraceString(err), "dcsdk");
            }
        }
        return ret;
    }

    /**
     * [查找SDK默认sp文件中当前应用之前存入的key的值]
     *
     * @param context  context
     * @param key    参数键值
     * @param defaultObject 默认值
     * @return boolean
     */
    public static Boolean getBoolean(Context context, String key,
                                     Boolean defaultObject) {
        String spFileName = null;
        boolean useAppKey = true;

        CommonUtil.logDebug("SPUtils", "getBoolean fileName: "
                + spFileName + "key: " + key + " defaultObject: "
                + defaultObject + " useAppKey： " + useAppKey);
        Boolean ret = defaultObject;
        try {
            // The same unboxing applies here: a null default ends in the catch and the method
            // returns null.
            ret = getPrefs(context, spFileName, useAppKey).getBoolean(key,
                    defaultObject);
        } catch (Throwable err) {
            if (CommonUtil.hasFlag(ReportConfig.getErrorReportFlags(), 3)) {
                QHStatAgent.onError(context, CommonUtil.getStackTraceString(err), "dcsdk");
            }
        }
        return ret;
    }

    /**
     * [删除SDK默认sp文件中key的内容]
     *
     * @param context  context
     * @param key 参数键值
     * @return boolean
     */
    public static boolean removeValue(Context context, String key) {
        boolean ret = false;
        String spFileName = null;
        boolean useAppKey = true;

        CommonUtil.logDebug("SPUtils", "removeValue: fileName: "
                + spFileName + " key: " + key + " useAppKey: " + useAppKey);

        // Nothing here is wrapped in try, so an exception while opening the file reaches the
        // caller.
        SharedPreferences sf = getPrefs(context, spFileName, useAppKey);
        // An absent key returns false without opening an editor or committing anything.
        if (sf.contains(key)) {
            SharedPreferences.Editor editor = sf.edit();
            editor.remove(key);
            ret = editor.commit();
        }
        return ret;
    }

    /**
     * 重启后立即上传
     *
     * @param context context
     * @param now     标志值
     */
    public static synchronized void setUploadImmediately(Context context,
            String now) {
        // All three upload-flag methods are static synchronized, so they share the ReportPrefs
        // class lock. The other accessors do not take this lock.
        ReportPrefs.putValue(context,
                "KEY_SP_NEED_UPLOAD_IMMEDIATELY", now);
    }

    /**
     * 清理重启后立即上传标志
     *
     * @param context context
     */
    public static synchronized void clearUploadImmediately(Context context) {
        ReportPrefs.removeValue(context,
                "KEY_SP_NEED_UPLOAD_IMMEDIATELY");
    }

    /**
     * 判断是不是重启后立刻上传
     *
     * @param context context
     * @return boolean
     */
    public static synchronized boolean isUploadImmediately(Context context) {
        String lastRecord = ReportPrefs
                .getString(context,
                        "KEY_SP_NEED_UPLOAD_IMMEDIATELY", "");
        // A missing key gives "", which counts as not set. Any non-empty stored string counts as
        // set.
        return !TextUtils.isEmpty(lastRecord);
    }

}
