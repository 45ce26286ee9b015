/*
 * Records in a volatile static flag, false at start, whether login has been called, so a write on
 * one thread is visible to reads on others.
 */
package com.qihoo.gamecenter.sdk.common.account;

/**
 * 帐号状态：是否调用过登录
 */
public class AccountState {
    private static volatile boolean loginCalled = false;

    public static boolean isLoginCalled() {
        return loginCalled;
    }

    public static void setLoginCalled(boolean called) {
        loginCalled = called;
    }
}
