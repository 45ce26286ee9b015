/*
 * Strips a leading UTF-8 byte-order mark and surrounding whitespace from a response body, and
 * returns null when the body is empty or needs no change.
 */
package com.qihoo.gamecenter.sdk.common.response;

import android.text.TextUtils;

/**
 * 处理未加密的响应内容：去掉UTF-8 BOM与首尾空白，便于按json解析
 */
public class ResponseProcessor {

    /**
     * @return 处理后的内容，无需处理时返回null
     */
    public static String process(String url, String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        String result = body.startsWith("\uFEFF") ? body.substring(1) : body;
        result = result.trim();
        // Null signals no change, e.g. ' {}' gives {} but {} gives null, so callers keep their
        // original string.
        return result.equals(body) ? null : result;
    }
}
