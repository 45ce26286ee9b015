/*
 * Replaces the display step of WebPageModule. The WebView fills the activity, whose window then
 * shrinks to a quarter-area box anchored at the top end.
 */
package com.qihoo.gamecenter.sdk.support.web;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.webkit.WebView;

/**
 * 网页显示在屏幕角落的浮动小窗中
 */
public class WebFloatModule extends WebPageModule {

    @Override
    protected void show(Activity activity, WebView webView) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        activity.setContentView(webView);
        // Width and height are both halved; a 1080x1920 display gives a 540x960 window.
        activity.getWindow().setLayout(metrics.widthPixels / 2, metrics.heightPixels / 2);
        // END means the right-hand side in left-to-right layouts.
        activity.getWindow().setGravity(Gravity.TOP | Gravity.END);
    }
}
