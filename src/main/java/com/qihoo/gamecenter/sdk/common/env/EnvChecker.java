/*
 * Treats the environment as usable whenever the context is non-null; nothing else is checked.
 */
package com.qihoo.gamecenter.sdk.common.env;

import android.content.Context;

public class EnvChecker {
    /**
     * @return 有可用的上下文时可以执行SDK功能
     */
    public static boolean isValid(Context context) {
        return context != null;
    }
}
