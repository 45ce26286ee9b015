/*
 * Stand-in for 360's activation-code service, which is not rebuilt here: like a licence check, it never grants
 * activation.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.content.Context;

public class ActivationCodeChecker {
    public static boolean isActivated(Context context, String userId) {
        return false;
    }
}
