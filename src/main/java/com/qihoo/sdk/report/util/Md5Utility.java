/*
 * Computes the MD5 digest of the string's bytes from CommonUtil.toBytes and returns it as
 * lowercase hex, or an empty string if hashing fails.
 */
package com.qihoo.sdk.report.util;

import java.security.MessageDigest;

/**
 * MD5计算Util
 */
public final class Md5Utility {
    public static String md5(String string) {
        String str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(CommonUtil.toBytes(string));
            byte[] bytes = digest.digest();
            StringBuffer buffer = new StringBuffer(64);
            for (int i = 0; i < bytes.length; i++) {
                int num = bytes[i] & 255;
                // Values below 16 get a leading zero so that each byte gives two characters (10
                // becomes "0a"), which makes a 32-character result.
                if (num < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(num));
            }
            return buffer.toString();
        } catch (Throwable th) {
            CommonUtil.logError("MD5Utility", "getMD5 error", th);
            return str;
        }
    }
}
