/*
 * Shows the page named by the page_url extra inside the host activity. run creates the WebView and
 * starts the load, then passes the view to show. Subclasses override show to change only where the
 * view is placed.
 */
package com.qihoo.gamecenter.sdk.support.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Modules;

/**
 * 在容器中整屏显示page_url的网页
 */
public class WebPageModule implements Modules.UiModule {

    @Override
    public void run(ActivityHost host, Intent data) {
        // The host must be an Activity, or this cast throws.
        Activity activity = (Activity) host;
        WebView webView = new WebView(activity);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // passing it to another app.
        webView.setWebViewClient(new WebViewClient());
        // Loading starts before the view is attached, so show only has to decide placement.
        webView.loadUrl(data.getStringExtra("page_url"));
        show(activity, webView);
    }

    protected void show(Activity activity, WebView webView) {
        activity.setContentView(webView);
    }
}
