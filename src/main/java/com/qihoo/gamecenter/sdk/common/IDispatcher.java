/*
 * Contract for dispatching an SDK function by numeric code: execute runs work that reports through
 * a callback, and startOutSDK shows a screen inside an SdkContainer.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * 功能分发：无界面功能用execute，界面功能在容器Activity中用startOutSDK
 */
public interface IDispatcher {
    void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);

    void startOutSDK(SdkContainer container, int functionCode, Intent intent);
}
