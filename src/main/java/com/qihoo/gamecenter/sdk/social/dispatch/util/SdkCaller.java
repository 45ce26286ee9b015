/*
 * Runs an SDK function in-process by passing the intent's function_code extra, 0 when absent, and
 * the callback to a new SocialDispatcher.
 */
package com.qihoo.gamecenter.sdk.social.dispatch.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;

/**
 * 在SDK内部调用一个功能，功能码取自intent的function_code
 */
public class SdkCaller {
    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        new SocialDispatcher().execute(context, intent.getIntExtra("function_code", 0), intent, callback);
    }
}
