/*
 * Reports the network as available unless SystemUtils.getNetworkType returns -1.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        return SystemUtils.getNetworkType(context) != -1;
    }
}
