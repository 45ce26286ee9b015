/*
 * Stand-in for 360's anti-addiction service, which is not rebuilt here: the query is refused unless a test sets the
 * status that the service would answer.
 */
package com.qihoo.antiaddiction;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class AntiAddictionHelper {

    public static Integer answeredStatus = null;

    public static void query(Intent intent, IDispatcherCallback callback) {
        if (callback == null) {
            return;
        }
        if (answeredStatus == null) {
            callback.onFinished("{\"error_code\":-1,\"error_msg\":\"anti-addiction service is not available\"}");
        } else {
            callback.onFinished("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":" + answeredStatus + "}]}}");
        }
    }
}
