/*
 * Offers one single-thread executor, so tasks submitted to it run one at a time in the order they
 * were submitted.
 */
package com.qihoo.sdk.report.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 上报SDK的任务线程
 */
public final class TaskExecutor {
    public static Executor executor = Executors.newSingleThreadExecutor();
}
