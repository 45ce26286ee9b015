/*
 * Returns a URL's last path segment without its final extension, or an empty string when the path
 * has no segment.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.net.Uri;

public class UrlUtils {

    /**
     * @return url最后一段路径的文件名，不含查询串与后缀
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // A leading dot keeps the whole name, e.g. .cfg stays .cfg, while a.b.png gives a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
