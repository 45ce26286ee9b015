/*
 * Returns the absolute path of the app's internal cache directory.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;

public class StorageUtils {

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
