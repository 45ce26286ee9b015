/*
 * Stand-in for 360's device-id library (com.qihoo.sdk.qhdeviceid), which is not served: the ids come from the
 * framework (IMEI when the permission allows it, ANDROID_ID, serial) and their MD5s.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class QHDevice {

    /**
     * Id types.
     */
    public static final class a {
        public static final int IMEI = 7;
    }

    /**
     * @param type 2 serial, 5 ANDROID_ID, 7 IMEI, 20 MD5 of IMEI or ANDROID_ID, 21 MD5 of ANDROID_ID and serial;
     *             other types have no id
     * @return the id, "" when there is none
     */
    public static String getDeviceId(Context context, int type) {
        switch (type) {
            case 2:
                return orEmpty(serial());
            case 5:
                return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            case a.IMEI:
                return orEmpty(imei(context));
            case 20:
                String imei = imei(context);
                return md5(imei != null && imei.length() > 0 ? imei : getDeviceId(context, 5));
            case 21:
                return md5(getDeviceId(context, 5) + getDeviceId(context, 2));
            default:
                return "";
        }
    }

    private static String imei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getImei();
        } catch (Throwable e) {
            return null;
        }
    }

    private static String serial() {
        try {
            return Build.getSerial();
        } catch (Throwable e) {
            return null;
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
