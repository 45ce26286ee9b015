/*
 * Wraps a response JSON string as a ModelResult's message; callers set requestUrl separately.
 */
package com.qihoo.gamecenter.sdk.common.net.request;

import com.qihoo.gamecenter.sdk.common.model.task.ModelResult;

/**
 * 请求结果：message为结果json串（error_code, error_msg, content）
 */
public class HttpResponse extends ModelResult {
    public String requestUrl;

    public HttpResponse(String result) {
        message = result;
    }
}
