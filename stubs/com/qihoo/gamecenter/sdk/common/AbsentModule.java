/*
 * Stand-in base for 360's screens that are not rebuilt here: the module tells the caller that the screen is not
 * available and closes the container.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;

public abstract class AbsentModule implements Modules.UiModule {

    @Override
    public void run(ActivityHost host, Intent data) {
        ((CallbackHost) host).execCallback("{\"error_code\":-1,\"error_msg\":\"" + getClass().getSimpleName() + " is not available\"}");
        ((Activity) host).finish();
    }
}
