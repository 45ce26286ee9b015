/*
 * Callback that receives a ModelResult when a task finishes.
 */
package com.qihoo.gamecenter.sdk.common.model.task;

public interface ModelCallback {
    void onResult(ModelResult result);
}
