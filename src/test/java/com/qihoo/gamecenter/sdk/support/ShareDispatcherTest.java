/*
 * Robolectric tests of ShareDispatcher. Each share builds an intent with a type, a method, an
 * image URI, a URL and a title, then starts the share under one key. The listener records every
 * report as status, code and message. The tests cover the clipboard for images and URLs, unknown
 * types and methods, a missing target app, and a delayed failure after resume that release
 * cancels.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.dispatch.ShareDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareDispatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<String>();
    /**
     * Reports are flattened to "status code msg" so a whole sequence compares as one string.
     */
    private final BaseSharer.ShareListener listener = (status, code, msg) -> results.add(status + " " + code + " " + msg);

    private ShareDispatcher share(String type, String method) {
        ShareDispatcher dispatcher = new ShareDispatcher(app);
        dispatcher.setIntent(new Intent().putExtra("share_type", type).putExtra("share_method", method)
                .putExtra("share_pic", "content://zpoww/shot.png").putExtra("share_url", "http://zpoww.example")
                .putExtra("share_title", "ZP"));
        // The dispatcher is returned so a test can drive its lifecycle calls after the share has
        // started.
        dispatcher.startShare("key1", listener);
        return dispatcher;
    }

    @Test
    public void clipboardSharesUrlsAndImages() {
        share("share2_clip_board", "share_type_img");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // An image share puts the image URI on the clipboard, not text.
        assertEquals("content://zpoww/shot.png", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        ShareDispatcher dispatcher = share("share2_clip_board", "share_type_url");
        assertEquals("share2_clip_board", dispatcher.getShareType());
        assertEquals("ZP http://zpoww.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Each clipboard share reports status 1 with code 0 once, so two shares give two identical
        // entries.
        assertEquals("[1 0 已复制到剪贴板, 1 0 已复制到剪贴板]", results.toString());
    }

    @Test
    public void badTypesMethodsAndAbsentApps() {
        share("share2_fax", "share_type_url");
        share("share2_clip_board", "share_type_video");
        share("share2_qq_qzone", "share_type_url").onActivityResult(1, 0, null);
        // Every failure reports status 3 with code -1, in call order: the unknown type, the
        // unknown method, then the absent target app.
        assertEquals("[3 -1 分享类型有误, 3 -1 分享方式有误, 3 -1 QQ is not installed]", results.toString());

        ShareDispatcher wechat = share("share2_wx_friends", "share_type_img");
        // Any report from starting the share is dropped, so only the outcome of resuming is
        // checked.
        results.clear();
        wechat.onResume(app);
        // The failure is posted with a delay on the main looper; advancing the looper 3 seconds
        // lets it run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("[3 -1 分享失败]", results.toString());
        wechat.onResume(app);
        wechat.release();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A second resume followed by release adds no report within the same 3 seconds, so release
        // drops the pending delayed failure.
        assertEquals(1, results.size());
    }
}
