package com.qihoo.gamecenter.sdk.common.net.request;

import com.qihoo.gamecenter.sdk.common.model.task.ModelTask;

/**
 * 异步请求的回调
 */
public class Callback extends ModelTask {
}
