/*
 * Static helpers that read device and app facts from the Android framework: ANDROID_ID and its md5
 * digests, network type, manifest meta-data, package version and label, and a User-Agent built
 * from them. Most lookups that can fail return an empty string (or -1 for network type) instead of
 * throwing. readFile returns null on failure.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.http.OkHttpExecuter;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 设备与应用信息。应用的appkey与渠道取自manifest的meta-data：QHOPENSDK_APPKEY、QHOPENSDK_CHANNEL
 */
public class SystemUtils {

    private static final String TAG = "SystemUtils";

    /**
     * @return 设备id的md5
     */
    public static String getM1(Context context) {
        return OkHttpExecuter.md5(getDeviceId(context));
    }

    /**
     * @return 设备id与型号、厂商的md5
     */
    public static String getM2(Context context) {
        // Differs from M1 only by appending model and manufacturer before hashing.
        return OkHttpExecuter.md5(getDeviceId(context) + Build.MODEL + Build.MANUFACTURER);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, and it is turned into an empty string so callers can concatenate
        // and hash it without a null check.
        return id == null ? "" : id;
    }

    /**
     * @return 当前网络类型（ConnectivityManager.TYPE_*），无网络时为-1
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "QHOPENSDK_APPKEY");
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "QHOPENSDK_CHANNEL");
    }

    public static int getSdkVersion() {
        return SDKVersion.SDK_NEW_VERSION_CODE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getGameVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is optional in the manifest, so null becomes an empty string, as does a
            // failed package lookup.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDebugMode(Context context) {
        // A null context gives false.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return 只含ASCII字符的User-Agent
     */
    public static String getUserAgent(Context context) {
        String ua = "QHGameSDK/" + getSdkVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") "
                + (context == null ? "" : context.getPackageName() + "/" + getGameVersion(context));
        // Every character outside printable ASCII 0x20–0x7E becomes '_', because HTTP header
        // values must be ASCII. For example, a model "Mi 手机" becomes "Mi __". With a null context
        // the package/version part is left off.
        return ua.replaceAll("[^\\x20-\\x7e]", "_");
    }

    public static void showErrorMessage(Context context, int errno, String errmsg, boolean showErrno) {
        // With showErrno, the code is appended in parentheses. For example, "Network error" with
        // 1001 shows "Network error(1001)".
        ToastUtils.show(context, showErrno ? errmsg + "(" + errno + ")" : errmsg);
    }

    /**
     * @return 文件内容，读取失败时为null
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // Any exception, including a missing file, is logged at debug level and gives null.
            // The stream is closed in finally on both paths.
            return IoUtils.readToString(in, "UTF-8");
        } catch (Exception e) {
            LogUtils.debug(TAG, "readFile ", path, " ", e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * 登录相关功能（功能码含256）不需要先登录
     */
    public static boolean isLoginFreeFunction(int functionCode) {
        // Tests bit 8 (value 256). For example, 257 (256+1) is login-free, and 255 is not.
        return (functionCode & 256) == 256;
    }

    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.get is used so that non-string values, such as a numeric app key parsed as an
            // integer, still come back through String.valueOf. A missing key or missing meta-data
            // gives an empty string.
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
