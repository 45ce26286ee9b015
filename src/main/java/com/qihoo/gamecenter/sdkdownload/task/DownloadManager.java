/*
 * Starts and cancels file downloads through one shared instance. startDownload builds a
 * DownloadTask from the URL and fills in a save path when none is given. It then submits a
 * DownloadRunnable to the pool and keeps the returned Future on the task, which cancelTask later
 * uses to interrupt the job.
 */
package com.qihoo.gamecenter.sdkdownload.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.UrlUtils;
import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.AppContext;
import com.qihoo.gamecenter.sdkdownload.utils.Assertions;
import com.qihoo.gamecenter.sdkdownload.utils.download.DownloadListener;
import com.qihoo.gamecenter.sdkdownload.utils.download.DownloadRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/*
 * function:download service main Class
 * this class use instance and task control main class
*/
public class DownloadManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one pool.
     */
    public static DownloadManager instance = new DownloadManager();
    //download threadpool executor
    DownloadExecutor executor = new DownloadExecutor();
    //download task list
    public List tasks = new ArrayList();
    //download listener
    private DownloadListener listener = null;
    //download task map
    public Map taskMap = new HashMap();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * add download task
     *
     * @param url
     * @param listener
     */
    public DownloadTask startDownload(String url, String savePath, DownloadListener listener) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.fileName = UrlUtils.getFileName(url);
        task.savePath = savePath;
        // A null or empty savePath falls back to the cache-based path from DownloadPathHelper,
        // which can itself be null when no usable name is found.
        if (TextUtils.isEmpty(task.savePath)) {   //if savepath is empty, use default savepath
            task.savePath = DownloadPathHelper.getInstance().resolveFilePath(task, false, false);
        }
        if (listener != null) {
            this.listener = listener;
        }

        // The Future is set on the task only after submit returns, so cancelTask can act on the
        // task once startDownload has returned.
        Future future = executor.getExecutorService().submit(new DownloadRunnable(
                AppContext.getContext(), task, listener));
        task.future = future;
        return task;
    }

    /**
     * cancel task
     **/
    public void cancelTask(DownloadTask task) {
        Assertions.assertMainThread("");

        // A task that was never started, or whose job already finished or was cancelled, is left
        // as is, status included.
        if (task == null || task.future == null || task.future.isDone()) {
            return;
        }
        // The status is set before cancel(true), which interrupts the worker thread if the job is
        // already running.
        task.status = 3;
        task.future.cancel(true);
    }

}
