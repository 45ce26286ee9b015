/*
 * Downloads one task's URL to its save path on the calling thread, moving task.status to
 * downloading and then to done or failed, and tells the listener. Cancellation is checked before
 * and after the blocking download. A task cancelled during the download has its file deleted and
 * gets no further status change or callback.
 */
package com.qihoo.gamecenter.sdkdownload.utils.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecuter;
import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.FileUtils;
import com.qihoo.gamecenter.sdkdownload.utils.Logger;

/**
 * 下载一个任务：把task.url保存到task.savePath，取消或中断时丢弃结果
 */
public class DownloadRunnable implements Runnable {
    private final DownloadTask task;
    private final DownloadListener listener;

    public DownloadRunnable(Context context, DownloadTask task, DownloadListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        task.status = BaseTask.STATUS_DOWNLOADING;
        String path = OkHttpExecuter.downloadFile(task.url, task.savePath);
        // The second check catches a cancel that arrived while downloadFile was blocking, and
        // discards the partly or fully written file.
        if (isCancelled()) {
            FileUtils.deleteFile(path);
            return;
        }
        Logger.log("DownloadRunnable", task.url + " -> " + path);
        // downloadFile signals failure with a null path; this decides both the status and which
        // listener method is called.
        task.status = path != null ? BaseTask.STATUS_DONE : BaseTask.STATUS_FAILED;
        if (listener != null) {
            if (path != null) {
                listener.onDownloadDone(task);
            } else {
                listener.onDownloadFailed(task);
            }
        }
    }

    private boolean isCancelled() {
        // Three things count as cancelled: status set to CANCELLED, an interrupt of this thread
        // (as from Future.cancel(true)), or the task's own future reporting cancelled.
        return task.status == BaseTask.STATUS_CANCELLED || Thread.currentThread().isInterrupted()
                || (task.future != null && task.future.isCancelled());
    }
}
