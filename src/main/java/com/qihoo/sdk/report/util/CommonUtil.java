/*
 * Static helpers for the reporting code: logging forwarded to LogUtils, stream and HTTP helpers,
 * bit tests, and collectors of device, app, network and location facts. Most collectors catch
 * failures and return an empty string, null or 0 rather than throw, so a report can still be built
 * when a permission or service is missing. App key, version, channel and network type reuse
 * SystemUtils, so both SDK parts report the same values.
 */
package com.qihoo.sdk.report.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.location.LocationInfo;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 上报SDK的公共工具：日志、设备与应用信息、网络、位运算
 */
public final class CommonUtil {

    public static void logDebug(String tag, Object... parts) {
        // This writes only when LogUtils debug logging is enabled.
        LogUtils.debug(tag, parts);
    }

    public static void logWarn(String tag, Object... parts) {
        // Warnings map to LogUtils.info, which logs whatever the debug setting is.
        LogUtils.info(tag, parts);
    }

    public static void logError(String tag, Object... parts) {
        LogUtils.error(tag, parts);
    }

    public static String getStackTraceString(Throwable t) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the full trace, including any causes, into the string buffer.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * @return bits的第bit位（从0起）是否为1
     */
    public static boolean hasFlag(long bits, int bit) {
        // The shift uses 1L so bits 32–63 work. For example, bits 20 (binary 10100) give true for
        // bit 2 and false for bit 3. Java masks long shift distances to 6 bits, so bit 64 would
        // test bit 0.
        return (bits & (1L << bit)) != 0;
    }

    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }

    public static String readStream(InputStream in, String charset) {
        return IoUtils.readToString(in, charset);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 打开连接，body不为null时作为请求内容写出
     */
    public static HttpURLConnection openConnection(String url, String method, byte[] body, String charset) throws Exception {
        // Sets 30-second connect and read timeouts.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Accept-Charset", charset);
        if (body != null) {
            // setDoOutput must come before getOutputStream. The body is written and the stream
            // closed here, and the caller then reads the response (for example with
            // getResponseCode) and must disconnect.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        return connection;
    }

    public static String getAppKey(Context context) {
        return SystemUtils.getAppKey(context);
    }

    public static String getAppVersion(Context context) {
        return SystemUtils.getGameVersion(context);
    }

    public static String getChannel(Context context) {
        return SystemUtils.getChannel(context);
    }

    public static String getDeviceId(Context context) {
        return QHDevice.getDeviceId(context, 20);
    }

    public static String getM2Id(Context context) {
        return SystemUtils.getM2(context);
    }

    public static String getPrefsSuffix(Context context) {
        // Returns the same value as getAppKey.
        return getAppKey(context);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup gives 0.
            return 0;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static long getTimeInfo() {
        return System.currentTimeMillis();
    }

    public static String getCpuInfo() {
        // Joins the supported ABIs with commas, for example "arm64-v8a,armeabi-v7a".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /**
     * @return 由MCC+MNC得到的运营商
     */
    public static String getOperator(String simOperator) {
        if (TextUtils.isEmpty(simOperator)) {
            return "";
        } else if (simOperator.matches("4600[027]")) {
            return "中国移动";
        } else if (simOperator.matches("4600[16]")) {
            return "中国联通";
        } else if (simOperator.matches("46003|46005|46011")) {
            return "中国电信";
        }
        return simOperator;
    }

    public static String getMacAddress() {
        try {
            // Only the wlan0 interface is read. A missing interface or hardware address, or any
            // exception, gives an empty string.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two lowercase hex digits joined by ':'. The 0xff mask
                    // keeps negative bytes correct, so byte -1 prints "ff".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            logDebug("CommonUtil", "getMacAddress ", e);
        }
        return "";
    }

    public static String getMacAddressExt(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing WifiManager, a null address, or any exception such as a missing permission
            // gives an empty string.
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getBluetoothId(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // No adapter, a null address, or any exception gives an empty string.
            String address = adapter == null ? null : adapter.getAddress();
            return address == null ? "" : address;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 没有Google Play服务时没有广告ID
     */
    public static String getAaid(Context context) {
        return "";
    }

    /**
     * @return 应用的安装来源
     */
    public static String getAsInfo(Context context) {
        try {
            // The installer name is null when the installer is unknown, and that becomes an empty
            // string.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Throwable e) {
            return "";
        }
    }

    public static LocationInfo getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Reads only the cached last fix from the network provider, without requesting a new
            // one. No fix, a missing permission (SecurityException) or a null manager all end in
            // null.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                LocationInfo info = new LocationInfo();
                // Coordinates are stored as decimal strings.
                info.latitude = String.valueOf(location.getLatitude());
                info.longitude = String.valueOf(location.getLongitude());
                return info;
            }
        } catch (Throwable e) {
            logDebug("CommonUtil", "getLocation ", e);
        }
        return null;
    }

    public static int getNetworkType(Context context) {
        return SystemUtils.getNetworkType(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * @return 网络类型名与子类型名，如 MOBILE:LTE
     */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        // Gives the type name alone (such as "WIFI") when the subtype name is empty.
        return TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getTypeName() + ":" + info.getSubtypeName();
    }

    public static String getProcessName(int pid) {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            // cmdline holds NUL-separated arguments, and the first one is the process name. trim
            // also strips trailing NULs, since it removes every char up to U+0020. Any read
            // failure gives an empty string.
            return readStream(in, "UTF-8").trim().split("\0")[0];
        } catch (Throwable e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * @return 本应用的流量，"dn"为接收字节数，"up"为发送字节数
     */
    public static HashMap getTrafficMap(Context context) {
        HashMap<String, Long> map = new HashMap<String, Long>();
        // TrafficStats returns a negative value when counts are unsupported, and Math.max clamps
        // that to 0.
        map.put("dn", Long.valueOf(Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()))));
        map.put("up", Long.valueOf(Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()))));
        return map;
    }

    /**
     * 是否记录session发送标记（云控更新时清除）
     */
    public static boolean isFlagEnabled(Context context) {
        // The default is 1, so the flag counts as enabled until another value is stored.
        return PrefsCache.getLong(context, "EC_Flag", 1) == 1;
    }

    public static void saveFlag(Context context, boolean sent) {
        // Stores 1 or 0 under "EC_SendFlag".
        PrefsCache.putLong(context, "EC_SendFlag", sent ? 1 : 0);
    }
}
