/*
 * Reduces a Content-Type value to its bare lowercase media type, dropping any parameters.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import java.util.Locale;

/**
 * mime type utils
 */
public class MimeTypeUtils {

    /**
     * normalizeMimeType
     *
     * @param contentType
     * @return
     */
    public static String normalizeMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }
        // Example: " Text/HTML; charset=UTF-8" is trimmed and lowercased, then cut at the
        // semicolon to "text/html". Locale.ROOT keeps the lowercasing independent of the device
        // locale.
        contentType = contentType.trim().toLowerCase(Locale.ROOT);
        final int semicolonIndex = contentType.indexOf(';');
        if (semicolonIndex != -1) {
            contentType = contentType.substring(0, semicolonIndex);
        }
        return contentType;
    }
}
