/*
 * Listener base for request tasks whose hooks pass parameter maps through unchanged and ignore
 * start and result, so subclasses override only what they need.
 */
package com.qihoo.gamecenter.sdk.common.model.task;

import java.util.Map;

/**
 * 请求任务的监听者，默认不修改参数、不处理结果
 */
public class ModelTask {

    public Map processParams(Map params) {
        return params;
    }

    public Map processPostParams(Map params) {
        return params;
    }

    public void onStart() {
    }

    public void onResult(ModelResult result) {
    }
}
