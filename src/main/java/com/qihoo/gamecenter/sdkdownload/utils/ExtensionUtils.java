/*
 * Pulls a file extension out of a URL's last path segment.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.net.Uri;

public class ExtensionUtils {

    /**
     * @return url最后一段路径的后缀（带点，如".apk"），没有时为空串
     */
    public static String getExtension(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A URL with no path segment gives a null name, so the result is "".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // dot > 0 skips a leading dot: ".apk" alone gives "", while "game.v2.apk" gives ".apk".
        return dot > 0 ? name.substring(dot) : "";
    }
}
