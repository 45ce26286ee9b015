/*
 * Turns a byte count into a short size label: plain bytes up to 1024, whole kilobytes up to 10240,
 * otherwise megabytes or, above 900 MB, gigabytes with two decimals.
 */
package com.lanbevan.utils;

import android.annotation.SuppressLint;

/**
 * 文件大小的格式化
 * 
 */
public class FileSizeFormatter {

    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long size) { // 将文件大小统一格式
        String resultString = "";
        if (size <= 1024L) {
            resultString = size + "B";
        } else if (size <= 1024 * 10L) {
            // Integer division truncates, so 5000 bytes gives 4KB.
            resultString = size / 1024L + "KB";
        } else {
            // For example, 10241 bytes gives about 0.0098, printed as 0.01M.
            float fv = (size * 1.0f) / (1024 * 1024);

            String unitStr = "M";
            // Switching to gigabytes above 900 MB keeps labels short: 1000 MB becomes 0.98G.
            if (fv > 900f) {
                unitStr = "G";
                fv = fv / 1024f;
            }
            String formatStr = "%.2f";
            if (fv < 1f) {
                formatStr = "%.2f";
            } else if (fv < 10f) {
                formatStr = "%.2f";
            } else if (fv < 100f) {
                formatStr = "%.2f";
            } else {
                formatStr = "%.2f";
            }
            resultString = String.format(formatStr, fv) + unitStr;
        }
        return resultString;
    }
}
