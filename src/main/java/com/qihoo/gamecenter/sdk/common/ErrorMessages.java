/*
 * Holds a JSON error template with error_code -100, whose %s placeholder is filled with
 * String.format.
 */
package com.qihoo.gamecenter.sdk.common;

public class ErrorMessages {
    public static final String NEED_LOGIN_FORMAT = "{\"error_code\":-100, \"error_msg\":\"需要先调用登录接口, %s\"}";
}
