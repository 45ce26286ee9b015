/*
 * Receives the end of a download, success or failure. Both calls arrive on the download thread,
 * not the main thread.
 */
package com.qihoo.gamecenter.sdkdownload.utils.download;

import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;

/**
 * 下载结果回调（在下载线程中调用）
 */
public interface DownloadListener {
    void onDownloadDone(DownloadTask task);

    void onDownloadFailed(DownloadTask task);
}
