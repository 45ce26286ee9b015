/*
 * Starts ContainerActivity with a callback kept in CallbackRegistry, whose id rides in the
 * callback_id extra for ControlActivity.execCallback to find. It also sets an activity's
 * sensor-driven orientation.
 */
package com.qihoo.gamecenter.sdk.login.plugin.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * 启动SDK的容器Activity，回调登记为callback_id
 */
public class ContainerLauncher {

    public static void launch(Context context, Intent intent, IDispatcherCallback callback) {
        // The callback is registered before launch and stays in the registry until the container
        // delivers a result through execCallback.
        intent.putExtra("callback_id", CallbackRegistry.register(callback));
        // Resolves the class within the caller's own package, so that app's manifest must declare
        // ContainerActivity.
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        // Android needs NEW_TASK to start an activity from a context that is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setOrientation(boolean landscape, Activity activity) {
        // The sensor variants let the device flip between the two sides of the chosen orientation.
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
