/*
 * Stand-in for 360's login and real-name plugin, whose screens and account service are not rebuilt here: login and
 * real-name functions answer that the service is not available, the activation code is never granted, and the
 * anti-addiction query goes to AntiAddictionHelper.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.antiaddiction.AntiAddictionHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkContainer;

public class RealNamePlugin implements IDispatcher {
    public static final String UNAVAILABLE = "{\"errno\":-1,\"errmsg\":\"360 account service is not available\"}";

    @Override
    public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        if (callback != null) {
            callback.onFinished(functionCode == 270 ? "{\"activated\":false}" : UNAVAILABLE);
        }
    }

    @Override
    public void startOutSDK(SdkContainer container, int functionCode, Intent intent) {
        container.execCallback(UNAVAILABLE);
        ((Activity) container).finish();
    }

    public void dispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        if (functionCode == 2052) {
            AntiAddictionHelper.query(intent, callback);
        } else {
            execute(context, functionCode, intent, callback);
        }
    }
}
