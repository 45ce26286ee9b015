/*
 * Holds a fixed JSON string with errno -1 used as the failed-login result.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

public class LoginConstants {
    public static class Result {
        public static final String FAILED = "{\"errno\":-1,\"errmsg\":\"登录失败\"}";
    }
}
