/*
 * Carries one download's state: the file name taken from the URL, a resume flag that starts true,
 * and the Future of its running job.
 */
package com.qihoo.gamecenter.sdkdownload.task.model;

import com.qihoo.gamecenter.sdkdownload.utils.download.BaseTask;

import java.util.concurrent.Future;

/**
 * Function:download file task class
 */
public class DownloadTask extends BaseTask {
    public String fileName;
    public boolean supportsResume = true;
    public Future future;
}
