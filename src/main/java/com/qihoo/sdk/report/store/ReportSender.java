/*
 * Stores each report record as one line in a per-device, per-type cache file, then queues an
 * upload on TaskExecutor. The upload lists the report directory and, for every file named
 * "<deviceId>_<type>" without a '.', POSTs all its parseable lines with a header, deleting the
 * file only on a 2xx response. Appends, deletes and uploads all take the same "report" file lock
 * around their file work. The flags version of clearCache removes cached types that ReportFlags no
 * longer allows.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.AsyncTask2;
import com.qihoo.sdk.report.concurrent.TaskExecutor;
import com.qihoo.sdk.report.control.ReportFlags;
import com.qihoo.sdk.report.util.CommonUtil;
import com.qihoo.sdk.report.util.FileLocker;
import com.qihoo.sdk.report.util.JsonUtil;
import com.qihoo.sdk.report.util.LineFile;
import com.qihoo.sdk.report.util.ReportConfig;
import com.qihoo.sdk.report.util.ReportHeader;
import com.qihoo.sdk.report.util.ReportStorage;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据的保存与发送：每类数据按行存于上报目录的"设备id_类型"文件，
 * 连同Header一起POST到ReportConfig.serverUrl + "/upload"，成功后删除
 */
public final class ReportSender {

    /**
     * Parallel arrays: the type at index i is kept only while flag TYPE_FLAGS[i] is set. For
     * example, "event" needs flag 16 and "terminate" needs 12.
     */
    private static final String[] FLAGGED_TYPES = {"terminate", "activity", "event", "social"};
    private static final int[] TYPE_FLAGS = {12, 11, 16, 17};

    /**
     * volatile so that a true set by init on one thread is seen by others. It is set only after
     * ReportConfig.init returns.
     */
    private static volatile boolean ready = false;

    public static boolean isReady() {
        return ready;
    }

    public static void init(Context context) {
        ReportConfig.init(context);
        ready = true;
    }

    /**
     * 不读取会话，可在持有会话锁时调用
     */
    public static void send(Context context, JSONObject json) {
        send(context, null, json);
    }

    public static void send(Context context, String sessionId, JSONObject json) {
        // The application context is taken so the queued upload task holds no Activity.
        final Context appContext = context.getApplicationContext();
        if (!TextUtils.isEmpty(sessionId)) {
            JsonUtil.putExtValue(json, "session", sessionId);
        }
        final String key = CommonUtil.getDeviceId(appContext);
        // The type is chosen by content: a "stacktrace" field gives "error", otherwise a "key"
        // field gives "event", otherwise "terminate". A record with both fields goes to "error".
        String type = json.has("stacktrace") ? "error" : json.has("key") ? "event" : "terminate";
        FileLocker locker = FileLocker.openLock(appContext, "report");
        locker.lock();
        try {
            new LineFile(cachePath(appContext, key, type)).appendLine(json.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            locker.unlock();
            locker.close();
        }
        // Each send queues an upload of all of this device's cache files, not just the new record.
        TaskExecutor.executor.execute(new AsyncTask2(true) {
            @Override
            public void runTask() {
                upload(appContext, key);
            }
        });
    }

    public static void clearCache(Context context, String key, String type) {
        FileLocker locker = FileLocker.openLock(context, "report");
        locker.lock();
        try {
            ReportStorage.deleteSafely(new File(cachePath(context, key, type)));
        } finally {
            locker.unlock();
            locker.close();
        }
    }

    /**
     * 删除标志不允许的各类数据
     */
    public static void clearCache(Context context, String key, ReportFlags flags) {
        for (int i = 0; i < FLAGGED_TYPES.length; i++) {
            // Only the four flagged types can be cleared here; "error" files are never touched by
            // this method.
            if (!flags.hasFlag(TYPE_FLAGS[i])) {
                clearCache(context, key, FLAGGED_TYPES[i]);
            }
        }
    }

    private static String cachePath(Context context, String key, String type) {
        // For example, key "abc" and type "event" give "<reportDir>/abc_event".
        return ReportStorage.joinPath(ReportStorage.getReportDir(context), key + "_" + type);
    }

    private static void upload(Context context, String key) {
        // With no server URL configured, records just stay cached for a later upload.
        if (TextUtils.isEmpty(ReportConfig.serverUrl)) {
            return;
        }
        File[] files = new File(ReportStorage.getReportDir(context)).listFiles();
        if (files == null) {
            return;
        }
        FileLocker locker = FileLocker.openLock(context, "report");
        locker.lock();
        try {
            for (File file : files) {
                String name = file.getName();
                // Stripping "<key>_" leaves the type, so "abc_event" gives "event". The lock is
                // held through every request, so no line can be appended between reading a file
                // and deleting it.
                if (name.startsWith(key + "_") && !name.contains(".")) {
                    uploadFile(context, file, name.substring(key.length() + 1));
                }
            }
        } finally {
            locker.unlock();
            locker.close();
        }
    }

    private static void uploadFile(Context context, File file, String type) {
        HttpURLConnection connection = null;
        try {
            LineFile lines = new LineFile(file.getPath());
            JSONArray records = new JSONArray();
            for (int i = 0; i < lines.getLineCount(); i++) {
                byte[] line = lines.readLine(i);
                // Empty lines are skipped before parsing.
                if (line.length > 0) {
                    try {
                        records.put(new JSONObject(new String(line, StandardCharsets.UTF_8)));
                    } catch (JSONException e) {
                        // 写入不完整的行无法解析，跳过，其余的照常上报
                        CommonUtil.logError("ReportSender", "skip ", type, e);
                    }
                }
            }
            // The file is closed before any network work.
            lines.close();
            if (records.length() == 0) {
                // If no line parsed, nothing is sent and the file is kept.
                return;
            }
            JSONObject body = new JSONObject();
            body.put("header", ReportHeader.getHeader(context, CommonUtil.getAppKey(context), false));
            // The body has the form {"header": {...}, "<type>": [records]}.
            body.put(type, records);
            connection = CommonUtil.openConnection(ReportConfig.serverUrl + "/upload", "POST",
                    body.toString().getBytes(StandardCharsets.UTF_8), "UTF-8");
            int code = connection.getResponseCode();
            // Any non-2xx response keeps the file, so its lines are sent again on a later upload.
            if (code >= 200 && code < 300) {
                ReportStorage.deleteSafely(file);
            }
        } catch (Throwable e) {
            CommonUtil.logError("ReportSender", "upload ", type, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
