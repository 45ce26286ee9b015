/*
 * Stores each user's real-name verification flag and anti-addiction status in the private
 * SharedPreferences file qihoo_realname, keyed by a prefix plus the user id. Writes use apply, so
 * they show in memory at once and reach disk asynchronously.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按用户保存的实名认证状态与防沉迷状态
 */
public class RealNameStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("qihoo_realname", Context.MODE_PRIVATE);
    }

    public static boolean isVerified(Context context, String uid) {
        // A user with nothing stored reads as not verified.
        return prefs(context).getBoolean("verified_" + uid, false);
    }

    public static void setVerified(Context context, boolean verified, String uid) {
        prefs(context).edit().putBoolean("verified_" + uid, verified).apply();
    }

    /**
     * 未认证的用户需要提示实名认证
     */
    public static boolean needsPrompt(Context context, String uid) {
        // So a user never marked verified, including a new one, needs the prompt.
        return !isVerified(context, uid);
    }

    public static void saveAntiAddictionStatus(Context context, int status, String uid) {
        // Overwrites any earlier status for the same uid.
        prefs(context).edit().putInt("anti_addiction_" + uid, status).apply();
    }
}
