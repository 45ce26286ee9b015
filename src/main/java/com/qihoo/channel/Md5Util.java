/*
 * Computes the MD5 of bytes, or of a string's UTF-8 encoding, and formats the 16-byte digest as 32
 * lowercase hex characters. md5(String) delegates to md5(byte[]), and either returns null when the
 * algorithm or encoding is unavailable.
 */
package com.qihoo.channel;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class Md5Util {

    /**
     * @return 32位小写十六进制md5，失败时为null
     */
    public static String md5(byte[] data) {
        try {
            return toHexString(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String md5(String text) {
        try {
            // A null text throws NullPointerException here, because only the encoding exception is
            // caught.
            return md5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Each byte yields exactly two digits, e.g. 0x0A gives 0a; an empty array gives an
            // empty string.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
