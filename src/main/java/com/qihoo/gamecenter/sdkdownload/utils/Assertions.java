package com.qihoo.gamecenter.sdkdownload.utils;

public class Assertions {

    /**
     * if is debug,and condition is false ,throw RuntimeException
     *
     * @param condition
     * @param tag
     */
    public static void assertCondition(boolean condition, String tag) {
        if (!condition && Logger.isDebug()) {
            Logger.log("gamecenter error", "safeCheck ", new RuntimeException());
            throw new RuntimeException("com.qihoo.gamecenter assert " + " " + tag);
        }
    }

    /**
     * if is debug and current thread is main thread
     *
     * @param tag
     */
    public static void assertMainThread(String tag) {
        assertThread(ThreadUtils.getMainThreadId(), tag);
    }

    /**
     * if is debug and current thread id equals threadId
     *
     * @param threadId
     * @param tag
     */
    public static void assertThread(long threadId, String tag) {
        if (Logger.isDebug() && ThreadUtils.getCurrentThreadId() != threadId) {
            Logger.log("gamecenter error", "safeCheckThread ", new RuntimeException());
            throw new RuntimeException("com.qihoo.gamecenter assert " + tag);
        }
    }
}
