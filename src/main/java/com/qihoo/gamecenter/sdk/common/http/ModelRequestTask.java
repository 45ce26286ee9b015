/*
 * AsyncTask that sends one request to a fixed URL off the main thread and reports through a
 * ModelTask: onStart before it runs, then onResult on the main thread. The number of maps passed
 * to execute selects the method. Exactly one means a GET with that map; two or more mean a POST
 * with the first two. The listener may rewrite each map first.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.model.task.ModelResult;
import com.qihoo.gamecenter.sdk.common.model.task.ModelTask;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 异步请求类
 *  
 */
public class ModelRequestTask extends AsyncTask<Map, Void, ModelResult> {
    private final String url;
    private final ModelTask listener;
    private final Context context;
    private final String channel;
    /**
     * Passed to HttpUtils.get only; the POST path does not use it.
     */
    private boolean retryEnabled = false;

    private static ExecutorService executor = null;

    /**
     * ModelRequestTask构造函数
     * 
     * @param url
     *            request url
     * @param listener
     *            the task notify listener
     */
    public ModelRequestTask(Context context, final String url,
                            final ModelTask listener, String channel, boolean retryEnabled) {
        this.url = url;
        this.listener = listener;
        this.context = context;
        this.channel = channel;
        this.retryEnabled = retryEnabled;
    }

    @Override
    protected ModelResult doInBackground(Map... params) {
        return executeRequest(params);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // AsyncTask skips this after cancellation, so the listener then gets no onResult.
        deliverResult(result);
    }

    protected ModelResult executeRequest(Map... params) {
        ModelResult result = null;

        if (!TextUtils.isEmpty(url)) {
            // An empty url, a null array or zero maps all leave result null, and the listener
            // still receives onResult(null).
            int parmLen = params == null ? 0 : params.length;
            if (parmLen == 1) {
                if (listener != null) {
                    // The listener's processed map replaces the original inside the caller's array
                    // before the request is sent.
                    params[0] = listener.processParams(params[0]);
                }
                result = HttpUtils.get(context, url, params[0], channel, retryEnabled);
            } else {
                if (listener != null && params != null && params.length >= 2) {
                    params[0] = listener.processParams(params[0]);
                    params[1] = listener.processPostParams(params[1]);
                }
                if (params != null && params.length >= 2) {
                    result = HttpUtils.post(context, url, params[0], params[1], channel);
                }
            }
        }
        return result;
    }

    protected void deliverResult(ModelResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

}
