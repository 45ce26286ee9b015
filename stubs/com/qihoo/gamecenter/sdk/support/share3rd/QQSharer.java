/*
 * Stand-in for sharing through QQ, whose app and SDK are absent here: every share reports a failure and there is no
 * QQ API to hand activity results to.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

public class QQSharer extends BaseSharer {

    /**
     * The QQ API that takes the QQ app's activity results.
     */
    public interface ShareApi {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private QQSharer(Context context, String shareKey, ShareListener listener) {
        super(context, shareKey, listener);
    }

    public static QQSharer getInstance(Context context, String shareKey, ShareListener listener) {
        return new QQSharer(context, shareKey, listener);
    }

    public static ShareApi getShareApi() {
        return null;
    }

    @Override
    public void shareUrl(String url, String title, String content, String imgUrl, boolean isFriend) {
        report(RESULT_FAILED, "-1", "QQ is not installed");
    }

    @Override
    public void shareImage(String imgUri, boolean isFriend) {
        report(RESULT_FAILED, "-1", "QQ is not installed");
    }
}
