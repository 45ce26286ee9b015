/*
 * Runs the share inside a host activity. It hands the result string to the host's callback and
 * then finishes the host, so the container closes once the outcome is delivered.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.Modules;

/**
 * 分享（2069）：在容器中分享，结果交回调用方后关闭容器
 */
public class ShareModule extends ShareExecModule implements Modules.UiModule {

    @Override
    public void run(final ActivityHost host, Intent data) {
        // The host must be a Context, a CallbackHost and an Activity at the same time, or one of
        // these casts throws ClassCastException.
        execute((Context) host, data, new IDispatcherCallback() {
            @Override
            public void onFinished(String result) {
                ((CallbackHost) host).execCallback(result);
                ((Activity) host).finish();
            }
        });
    }
}
