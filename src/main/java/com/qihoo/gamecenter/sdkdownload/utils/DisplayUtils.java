/*
 * Converts dp to pixels using display metrics read from the app context's resources on first use
 * and then cached in a static field.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕适配相关工具
 *
 */
public class DisplayUtils {

    public static DisplayMetrics displayMetrics = null;

    public static int dpToPx(float dp) {
        // Adds 0.5 before the int cast so the result rounds; e.g. 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, cast to 5.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    /**
     * get DisplayMetrics
     *
     * @return
     */
    public static DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            Resources resources = AppContext.getContext().getResources();
            displayMetrics = resources.getDisplayMetrics();
        }
        return displayMetrics;
    }
}
