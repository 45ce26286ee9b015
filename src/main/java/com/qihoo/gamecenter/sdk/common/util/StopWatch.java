/*
 * Tracks only a running flag: start sets it, and both stop and reset clear it.
 */
package com.qihoo.gamecenter.sdk.common.util;

/**
 * 计时器
 */
public class StopWatch {

    private boolean running;

    public void start() {
        running = true;
    }

    /**
     * 未启动时调用无效
     */
    public void stop() {
        running = false;
    }

    public void reset() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
