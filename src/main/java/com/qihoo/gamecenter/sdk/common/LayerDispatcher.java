/*
 * Holds only the Layer interface, a unit of work that runs inside an ActivityHost with the given
 * intent data.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;

public class LayerDispatcher {
    /**
     * 在宿主Activity中运行的界面层
     */
    public interface Layer {
        void run(ActivityHost host, Intent data);
    }
}
