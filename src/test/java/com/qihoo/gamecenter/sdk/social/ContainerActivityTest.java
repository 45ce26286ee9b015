/*
 * Tests ContainerActivity through the same launch path the SDK uses. ContainerLauncher starts the
 * activity with a function code, and the started intent is then used to build the real activity
 * under Robolectric. The checks cover where each code shows its web page, how share and
 * unavailable screens answer the recorded callback and finish, the Weibo bind view, and the
 * refusal when no user is logged in. Callback results are read from a shared Recorder, with
 * SdkTestSupport.reset run between launches.
 */
package com.qihoo.gamecenter.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.RealNamePlugin;
import com.qihoo.gamecenter.sdk.login.plugin.realname.ContainerLauncher;
import com.qihoo.gamecenter.sdk.social.dispatch.host.PayDispatcherFactory;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;
import com.qihoo.gamecenter.sdk.support.url.UrlProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {
    private Application app;
    /**
     * Collects the results sent to the launch callback; last() gives the most recent one.
     */
    private final SdkTestSupport.Recorder callback = new SdkTestSupport.Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.reset();
    }

    /** launches the container as the SDK does and starts the activity that the launch asked for */
    private ActivityController<ContainerActivity> open(int functionCode, Intent intent) {
        ContainerLauncher.launch(app, intent.putExtra("function_code", functionCode), callback);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        SdkTestSupport.reset();
        SdkTestSupport.login(app);
        return Robolectric.buildActivity(ContainerActivity.class, started).setup();
    }

    /**
     * The first child of the activity's content frame is the view the container set as its screen.
     */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String localPage() {
        // A file URL under the app's files directory, used as a page that needs no network.
        return "file://" + app.getFilesDir() + "/notice.html";
    }

    @Test
    public void webPagesShowInThePageThePanelTheDialogAndTheFloat() {
        // Code 2049 shows page_url in a WebView that is the whole content view.
        Activity page = open(2049, new Intent().putExtra("page_url", localPage())).get();
        assertEquals(localPage(), shadowOf((WebView) content(page)).getLastLoadedUrl());

        // Code 2068 wraps the WebView in a FrameLayout and places it at the END edge, as a side
        // panel.
        Activity panel = open(2068, new Intent().putExtra("page_url", localPage())).get();
        View panelView = ((FrameLayout) content(panel)).getChildAt(0);
        assertTrue(panelView instanceof WebView);
        assertEquals(Gravity.END, ((FrameLayout.LayoutParams) panelView.getLayoutParams()).gravity);

        Activity withDialog = open(2050, new Intent().putExtra("page_url", localPage())).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Finishing after the dialog is dismissed only happens once the main looper has run the
        // pending work.
        ShadowLooper.idleMainLooper();
        assertTrue(withDialog.isFinishing());

        Activity floating = open(2059, new Intent().putExtra("page_url", localPage())).get();
        // Code 2059 moves the whole window to the top END corner as a float.
        assertEquals(Gravity.TOP | Gravity.END, floating.getWindow().getAttributes().gravity);

        // Code 2057 takes its page URL from meta-data rather than the intent, and clears the
        // has_new flag when it opens.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(UrlProvider.META_MESSAGE_PAGE_URL, localPage());
        app.getSharedPreferences("qihoo_system_message", Context.MODE_PRIVATE).edit().putBoolean("has_new", true).commit();
        Activity messages = open(2057, new Intent()).get();
        assertEquals(localPage(), shadowOf((WebView) content(messages)).getLastLoadedUrl());
        assertFalse(app.getSharedPreferences("qihoo_system_message", Context.MODE_PRIVATE).getBoolean("has_new", true));
    }

    @Test
    public void shareAndAbsentScreensAnswerAndClose() throws Exception {
        Activity share = open(2069, new Intent().putExtra("share_type", "share2_wx_friends").putExtra("share_method", "share_type_url")).get();
        // A WeChat friends share answers with status 3 and closes the screen.
        assertEquals(3, new JSONObject(callback.last()).getInt("status"));
        assertTrue(share.isFinishing());

        Activity bulletins = open(2072, new Intent()).get();
        // Code 2072 reports that its module is unavailable and closes.
        assertEquals("BulletinListModule is not available", new JSONObject(callback.last()).getString("error_msg"));
        assertTrue(bulletins.isFinishing());

        // Codes 263 and 1025 answer with the real-name and pay constants and close; code 0 also
        // just closes.
        assertTrue(open(263, new Intent()).get().isFinishing());
        assertEquals(RealNamePlugin.UNAVAILABLE, callback.last());
        assertTrue(open(1025, new Intent()).get().isFinishing());
        assertEquals(PayDispatcherFactory.UNPAID, callback.last());
        assertTrue(open(0, new Intent()).get().isFinishing());
    }

    @Test
    public void weiboBindScreenAndTheLoginGate() throws Exception {
        // screen_orientation false is passed along; code 2071 shows a WeiBoBindView as the
        // content.
        ActivityController<ContainerActivity> controller = open(2071, new Intent().putExtra("screen_orientation", false));
        ContainerActivity weibo = controller.get();
        assertTrue(content(weibo) instanceof WeiBoBindView);
        weibo.onBackPressed();
        // Back press sends the string "null" to the callback and finishes.
        assertEquals("null", callback.last());
        assertTrue(weibo.isFinishing());
        controller.pause().stop().destroy();

        // After reset and without logging in, the same launch is refused with error_code -100 and
        // the activity finishes.
        SdkTestSupport.reset();
        ContainerLauncher.launch(app, new Intent().putExtra("function_code", 2049), callback);
        ContainerActivity refused = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(-100, new JSONObject(callback.last()).getInt("error_code"));
        assertTrue(refused.isFinishing());
    }
}
