/*
 * Stand-in for the Sina Weibo sign-in view, whose SDK and service are absent here: it says that binding is not
 * available.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class WeiBoBindView extends FrameLayout {

    public WeiBoBindView(Activity activity, Intent intent) {
        super(activity);
        TextView text = new TextView(activity);
        text.setText("Sina Weibo binding is not available");
        addView(text);
    }

    public void onFinish() {
        removeAllViews();
    }
}
