/*
 * Static helpers for reading OkHttp responses. getResponseStream yields the body stream, wrapped
 * for gzip when the Content-Encoding header says so, and readBytes or readString drain a stream
 * fully into memory. Any exception, checked or not, is rethrown unchanged but undeclared via
 * sneakyThrow. Neither reader closes the stream it is given.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;

public class HttpHelper {

	private static String TAG = "HttpHelper";

	public static byte[] readBytes(InputStream in) {
		try {
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			final byte[] buf = new byte[4096];
			int len;
			while (-1 != (len = in.read(buf))) {
				os.write(buf, 0, len);
			}
			return os.toByteArray();
		} catch (Throwable tr) {
			throw sneakyThrow(tr);
		}
	}

	public static String readString(InputStream in) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			// Decodes the whole buffer at the end, so a multi-byte UTF-8 character split across
			// two reads still decodes correctly.
			return baos.toString("UTF-8");
		} catch (Throwable tr) {
			throw sneakyThrow(tr);
		}
	}

	public static InputStream getResponseStream(Response response) {
		try {
			InputStream in = null;
			if (response != null) {
				in = response.body().byteStream();
				String contentEncoding = response.header("Content-Encoding");
				LogUtils.debug(TAG, "Content Encoding = ", contentEncoding);
				// Uses contains rather than equals, so a header listing several encodings that
				// includes gzip is also unwrapped.
				if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip")) {
					in = new GZIPInputStream(in);
				}
			}
			return in;
		} catch (Throwable tr) {
			throw sneakyThrow(tr);
		}
	}

	/**
	 * The array length equals the header count and keeps header order; an empty header leaves null
	 * at its index.
	 */
	public static String[] getSetCookies(Response response) {
		List<String> cookieList = response.headers("set-cookie");
		int size = cookieList.size();
		String[] cookies = new String[size];
		for (int i = 0; i < size; i++) {
			String cookie = cookieList.get(i);
			if (!TextUtils.isEmpty(cookie)) {
				cookies[i] = cookie;
				LogUtils.debug(TAG, "getHttpCookie, cookie = ", cookie);
			}
		}
		return cookies;
	}

	public static boolean isEmpty(Object obj) {
		// True for null or an empty String; any other object, even an empty collection, counts as
		// non-empty.
		return (obj == null || obj instanceof String && TextUtils.isEmpty((String) obj));
	}

	public static boolean isHttps(String url) {
		// Case-insensitive prefix test, so a URL starting with HTTPS matches; a null url throws.
		return url.toLowerCase().startsWith("https");
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
