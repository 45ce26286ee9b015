/*
 * WebView subclass adding only a single-Context constructor and no other behavior.
 */
package com.lorririo.zpoww.util;

import android.content.Context;
import android.webkit.WebView;

public class ZPWebView extends WebView {
    public ZPWebView(Context context) {
        super(context);
    }

}
