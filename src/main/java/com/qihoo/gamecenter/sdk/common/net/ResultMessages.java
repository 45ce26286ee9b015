/*
 * Maps each network result key to a fixed user message, and getMessage returns the text stored
 * with the enum constant.
 */
package com.qihoo.gamecenter.sdk.common.net;

/**
 * 网络请求结果的提示信息
 */
public class ResultMessages {

    /**
     * Each constant's constructor argument is the message returned for that key.
     */
    public enum MessageKey {
        http_req_success("请求成功"),
        http_req_fail("请求失败"),
        http_io_exception("请求错误，请稍后重试"),
        http_time_out("连接超时，请稍后重试"),
        http_time_out_response("服务器响应超时，请稍后重试"),
        http_server_error("服务器错误，请稍后重试"),
        http_illegal_args("请求参数错误"),
        http_ssl_peer("安全连接认证失败"),
        http_ssl_exception("安全连接异常"),
        http_no_network("网络不可用，请检查网络设置");

        private final String message;

        MessageKey(String message) {
            this.message = message;
        }
    }

    /**
     * A null key throws NullPointerException.
     */
    public static String getMessage(MessageKey key) {
        return key.message;
    }
}
