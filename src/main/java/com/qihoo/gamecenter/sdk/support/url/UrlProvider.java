/*
 * Reads the message page address from an application meta-data entry under one fixed key.
 */
package com.qihoo.gamecenter.sdk.support.url;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.SystemUtils;

/**
 * 页面地址，来自manifest的meta-data
 */
public class UrlProvider {
    /**
     * The manifest must declare meta-data with exactly this name for an address to be found.
     */
    public static final String META_MESSAGE_PAGE_URL = "qihoo_message_page_url";

    public static String getMessagePageUrl(Context context) {
        return SystemUtils.getMetaData(context, META_MESSAGE_PAGE_URL);
    }
}
