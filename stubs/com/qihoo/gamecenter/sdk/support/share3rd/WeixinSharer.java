/*
 * Stand-in for sharing through WeChat, whose app and SDK are absent here: every share reports a failure.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

public class WeixinSharer extends BaseSharer {

    private WeixinSharer(Context context, String shareKey, ShareListener listener) {
        super(context, shareKey, listener);
    }

    public static WeixinSharer getInstance(Context context, String shareKey, ShareListener listener) {
        return new WeixinSharer(context, shareKey, listener);
    }

    @Override
    public void shareUrl(String url, String title, String content, String imgUrl, boolean isFriend) {
        report(RESULT_FAILED, "-1", "WeChat is not installed");
    }

    @Override
    public void shareImage(String imgUri, boolean isFriend) {
        report(RESULT_FAILED, "-1", "WeChat is not installed");
    }
}
