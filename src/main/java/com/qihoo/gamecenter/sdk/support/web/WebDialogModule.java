/*
 * Replaces only the display step of WebPageModule. The already loading WebView goes into a Dialog
 * over the host activity instead of filling it.
 */
package com.qihoo.gamecenter.sdk.support.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

/**
 * 网页显示在对话框中，对话框关闭时关闭容器
 */
public class WebDialogModule extends WebPageModule {

    @Override
    protected void show(final Activity activity, WebView webView) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(webView);
        // However the dialog is dismissed, the host activity finishes, so the container is not
        // left open and empty behind it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        dialog.show();
    }
}
