/*
 * Replaces the display step of WebPageModule. The WebView sits in a full-height panel on the end
 * side of a FrameLayout that fills the activity.
 */
package com.qihoo.gamecenter.sdk.support.web;

import android.app.Activity;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 网页显示在屏幕右侧的面板中
 */
public class WebPanelModule extends WebPageModule {

    @Override
    protected void show(Activity activity, WebView webView) {
        FrameLayout root = new FrameLayout(activity);
        // Two thirds of the screen width: 1080 px gives 720. Multiplying first keeps integer
        // division from losing the fraction, so 1000 gives 666.
        int width = activity.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        // END gravity puts the panel against the right edge in left-to-right layouts, leaving the
        // other third empty.
        root.addView(webView, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
        activity.setContentView(root);
    }
}
