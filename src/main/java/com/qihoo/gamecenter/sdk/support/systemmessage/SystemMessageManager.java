/*
 * Stores one unread-message flag in private shared preferences. Each getInstance call builds a new
 * object, and all of them write the same file and key.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;

/**
 * 系统消息状态：是否有未读的新消息
 */
public class SystemMessageManager {
    private final Context context;

    private SystemMessageManager(Context context) {
        // Keeps the application context, so an instance does not hold on to an Activity that is
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static SystemMessageManager getInstance(Context context) {
        return new SystemMessageManager(context);
    }

    public void setHasNew(boolean hasNew) {
        // apply() writes to disk asynchronously, while the in-memory value is updated at once.
        context.getSharedPreferences("qihoo_system_message", Context.MODE_PRIVATE).edit().putBoolean("has_new", hasNew).apply();
    }
}
