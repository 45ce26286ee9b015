/*
 * Holds the process-wide login state: user id, access token, verify token and qt. set and clear
 * replace all four under the class lock, and each getter takes that lock. Two separate getter
 * calls can still straddle a set. A separate volatile flag, outside the lock, lets callers skip
 * the login check.
 */
package com.qihoo.gamecenter.sdk.login.plugin.realname;

/**
 * 当前登录状态，登录成功时写入，启动时为空
 */
public class LoginSession {
    /**
     * 为true时功能调用不检查登录状态
     */
    public static volatile boolean loginCheckSkipped = false;

    /**
     * Each field starts as an empty string and returns to one on clear.
     */
    private static String userId = "";
    private static String accessToken = "";
    private static String verifyToken = "";
    private static String qt = "";

    public static synchronized void set(String user, String token, String verify, String qtCookie) {
        userId = user;
        accessToken = token;
        verifyToken = verify;
        qt = qtCookie;
    }

    /**
     * The nested call to set takes the same class lock again, which Java's reentrant monitors
     * allow without blocking.
     */
    public static synchronized void clear() {
        set("", "", "", "");
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    public static synchronized String getVerifyToken() {
        return verifyToken;
    }

    public static synchronized String getQt() {
        return qt;
    }

    /**
     * Not synchronized; volatile keeps the read current, including after a direct write to the
     * public field.
     */
    public static boolean isLoginCheckSkipped() {
        return loginCheckSkipped;
    }
}
