/*
 * Holds a download's URL, target path, required byte count and status, with the status codes 1 to
 * 4.
 */
package com.qihoo.gamecenter.sdkdownload.utils.download;

/**
 * 下载任务的基本信息与状态
 */
public class BaseTask {
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_FAILED = 4;

    public String url;
    public String savePath;
    /**
     * volatile, so a status written on one thread is visible to readers on other threads.
     */
    public volatile int status;
    public long requiredBytes;
}
