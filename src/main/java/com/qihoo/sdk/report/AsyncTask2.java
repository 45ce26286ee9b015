/*
 * Runnable base whose final run calls runTask and catches every Throwable, logging it as an error
 * or only at debug level depending on the constructor flag. A failing task therefore never
 * propagates out to the executor thread that runs it.
 */
package com.qihoo.sdk.report;

import com.qihoo.sdk.report.util.CommonUtil;

/**
 * 在任务线程中执行的任务，异常不会中断任务线程
 */
public abstract class AsyncTask2 implements Runnable {

    private final boolean reportErrors;

    /**
     * @param reportErrors 任务异常时记为错误（否则只记调试日志）
     */
    public AsyncTask2(boolean reportErrors) {
        this.reportErrors = reportErrors;
    }

    public abstract void runTask();

    @Override
    public final void run() {
        try {
            runTask();
        } catch (Throwable e) {
            if (reportErrors) {
                CommonUtil.logError("AsyncTask2", "", e);
            } else {
                CommonUtil.logDebug("AsyncTask2", "", e);
            }
        }
    }
}
