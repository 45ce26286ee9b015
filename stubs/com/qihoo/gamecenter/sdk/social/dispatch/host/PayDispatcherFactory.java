/*
 * Stand-in for 360's billing, which is not rebuilt here: every pay function answers unpaid. Only a test may set
 * another answer.
 */
package com.qihoo.gamecenter.sdk.social.dispatch.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkContainer;

public class PayDispatcherFactory {
    public static final String UNPAID = "{\"error_code\":-1,\"error_msg\":\"unpaid: billing is not available\"}";

    public static String answer = UNPAID;

    public static IDispatcher create() {
        return new IDispatcher() {
            @Override
            public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
                if (callback != null) {
                    callback.onFinished(answer);
                }
            }

            @Override
            public void startOutSDK(SdkContainer container, int functionCode, Intent intent) {
                container.execCallback(answer);
                ((Activity) container).finish();
            }
        };
    }
}
