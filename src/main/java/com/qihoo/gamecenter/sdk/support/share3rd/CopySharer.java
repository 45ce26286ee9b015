/*
 * Shares content by putting it on the system clipboard rather than sending it to another app. A
 * URL share copies the title, a space and the link, and an image share copies the image URI
 * labelled with the share key. Both paths end in the same success report.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

/**
 * 分享到剪贴板
 */
public class CopySharer extends BaseSharer {

    private CopySharer(Context context, String shareKey, ShareListener listener) {
        super(context, shareKey, listener);
    }

    /**
     * Every call builds a new sharer, so no instance is shared between callers.
     */
    public static CopySharer getInstance(Context context, String shareKey, ShareListener listener) {
        return new CopySharer(context, shareKey, listener);
    }

    @Override
    public void shareUrl(String url, String title, String content, String imgUrl, boolean isFriend) {
        // Only title and url are used. For title "Hi" and url "a/b", the copied text is "Hi a/b".
        copy(ClipData.newPlainText(title, title + " " + url));
    }

    @Override
    public void shareImage(String imgUri, boolean isFriend) {
        copy(ClipData.newRawUri(shareKey, Uri.parse(imgUri)));
    }

    private void copy(ClipData clip) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        // Success is reported with code "0" right after setPrimaryClip, and this class sends no
        // failure result.
        report(RESULT_SUCCESS, "0", "已复制到剪贴板");
    }
}
