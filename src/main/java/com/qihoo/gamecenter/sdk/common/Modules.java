/*
 * Groups the two module kinds: ExecModule runs work without a screen and reports through a
 * callback, and UiModule is a layer shown inside a container.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

public class Modules {
    /**
     * 无界面的功能模块
     */
    public interface ExecModule {
        void execute(Context context, Intent intent, IDispatcherCallback callback);
    }

    /**
     * 在容器中运行的界面模块
     */
    public interface UiModule extends LayerDispatcher.Layer {
    }
}
