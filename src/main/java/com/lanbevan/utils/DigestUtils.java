/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, then formats the
 * digest as lowercase hex. If reading fails or the algorithm is unavailable it returns null, and
 * the stream is closed in finally either way.
 */
package com.lanbevan.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 */
public class DigestUtils {

	/**
	 * 计算文件的md5值
	 * 
	 * @param filePath
	 * @return 小写十六进制的md5值，读取失败返回null
	 */
	public static String getFileChecksum(String filePath) {
		InputStream is = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			is = new FileInputStream(filePath);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking turns the signed byte into 0..255 before formatting, e.g. byte -1
				// becomes 255 and prints ff; the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			// is stays null when MessageDigest or FileInputStream throws, so close runs only for a
			// stream that actually opened.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// A close failure never changes the result; its stack trace is printed only
					// when debug logging is on.
					if (DebugLog.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
