/*
 * Holds one thread pool for download jobs. Two named worker threads take jobs from an unbounded
 * queue, so a third or later job waits instead of being refused.
 */
package com.qihoo.gamecenter.sdkdownload.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Function: download file thread pool
 */
public class DownloadExecutor {

    ThreadFactory threadFactory = null;

    private ThreadPoolExecutor executor;

    public DownloadExecutor() {
        threadFactory = new ThreadFactory() {
            private final AtomicInteger threadCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "downloadthread#"
                        + threadCount.getAndIncrement());
            }
        };
        // Core and maximum size are both 2, so the unbounded queue never fills and no extra thread
        // is ever made. allowCoreThreadTimeOut lets both threads end after 10 idle seconds.
        executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
    }

    public ExecutorService getExecutorService() {
        return executor;
    }
}
