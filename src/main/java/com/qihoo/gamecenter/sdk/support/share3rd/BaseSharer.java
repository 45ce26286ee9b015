/*
 * Base for third-party sharers: subclasses share a URL or an image, to friends or not. They report
 * outcomes through report, which passes status, code and message to the listener given at
 * construction. release drops the listener, so later reports are ignored. RESULT_SUCCESS and
 * RESULT_FAILED are the status values named here.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

/**
 * 第三方分享
 */
public abstract class BaseSharer {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 3;

    /**
     * 分享结果：状态（1成功，3失败），错误码，提示
     */
    public interface ShareListener {
        void onShareResult(int status, String code, String msg);
    }

    protected final Context context;
    protected final String shareKey;
    /**
     * Not final so that release can clear it, while context and shareKey stay fixed.
     */
    private ShareListener listener;

    protected BaseSharer(Context context, String shareKey, ShareListener listener) {
        this.context = context;
        this.shareKey = shareKey;
        this.listener = listener;
    }

    public ShareListener getListener() {
        return listener;
    }

    public abstract void shareUrl(String url, String title, String content, String imgUrl, boolean isFriend);

    public abstract void shareImage(String imgUri, boolean isFriend);

    public void release() {
        listener = null;
    }

    protected void report(int status, String code, String msg) {
        // Null after release, or when the sharer was built with a null listener.
        if (listener != null) {
            listener.onShareResult(status, code, msg);
        }
    }
}
