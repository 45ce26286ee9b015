/*
 * Robolectric tests of SocialDispatcher routing and LoginModuleCallback. Each test starts from
 * SdkTestSupport.reset, drives the dispatcher with function codes and intents, and checks the JSON
 * or constant the shared Recorder last received. Together they cover the login gate, the
 * anti-addiction answer, a clipboard share, the real-name and pay routes, an unrouted code, and
 * the session that login replies leave behind.
 */
package com.qihoo.gamecenter.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.antiaddiction.AntiAddictionHelper;
import com.qihoo.gamecenter.sdk.login.plugin.LoginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.RealNamePlugin;
import com.qihoo.gamecenter.sdk.login.plugin.realname.LoginSession;
import com.qihoo.gamecenter.sdk.social.dispatch.LoginModuleCallback;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.social.dispatch.host.PayDispatcherFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialDispatcherTest {
    private Application app;
    private final SdkTestSupport.Recorder callback = new SdkTestSupport.Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static SDK state survives between tests in one JVM, so it is cleared before each one.
        SdkTestSupport.reset();
    }

    private String errorMsg() throws Exception {
        // Expects at least one recorded answer and reads its error_msg field.
        return new JSONObject(callback.last()).getString("error_msg");
    }

    @Test
    public void loginGateAndAntiAddictionQuery() throws Exception {
        SocialDispatcher dispatcher = new SocialDispatcher();
        // Code 2052 before any login is refused with error_code -100 and the message for a login
        // never called.
        dispatcher.execute(app, 2052, new Intent(), callback);
        assertEquals(-100, new JSONObject(callback.last()).getInt("error_code"));
        assertEquals("需要先调用登录接口, 尚未调用登录接口", errorMsg());

        // A failed login reply (errno 1) counts as a login call but stores no QT, so the refusal
        // switches to the no-QT message.
        new LoginModuleCallback(app, new Intent(), 257, null).onFinished("{\"errno\":1}");
        dispatcher.execute(app, 2052, new Intent(), callback);
        assertEquals("需要先调用登录接口, SDK无登录状态QT", errorMsg());

        // With is_in_sdk_call set, the same refusal carries error_code -1 instead of -100.
        dispatcher.execute(app, 2052, new Intent().putExtra("is_in_sdk_call", true), callback);
        assertEquals(-1, new JSONObject(callback.last()).getInt("error_code"));

        SdkTestSupport.login(app);
        // The preset answered status comes back as content.ret[0].status, so 2 in gives 2 out.
        AntiAddictionHelper.answeredStatus = 2;
        dispatcher.execute(app, 2052, new Intent(), callback);
        assertEquals(2, new JSONObject(callback.last()).getJSONObject("content").getJSONArray("ret").getJSONObject(0).getInt("status"));
    }

    @Test
    public void shareLoginAndPayRoutes() throws Exception {
        SdkTestSupport.login(app);
        SocialDispatcher dispatcher = new SocialDispatcher();
        // Code 2070 shares a URL through the clipboard share type.
        dispatcher.execute(app, 2070, new Intent().putExtra("share_type", "share2_clip_board")
                .putExtra("share_method", "share_type_url").putExtra("share_url", "http://zpoww.example/invite")
                .putExtra("share_title", "Join me"), callback);
        assertEquals(1, new JSONObject(callback.last()).getInt("status"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip text is the title, one space, then the URL.
        assertEquals("Join me http://zpoww.example/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dispatcher.execute(app, 258, new Intent(), callback);
        // Code 258 answers with RealNamePlugin.UNAVAILABLE and code 1025 with
        // PayDispatcherFactory.UNPAID.
        assertEquals(RealNamePlugin.UNAVAILABLE, callback.last());
        dispatcher.execute(app, 1025, new Intent(), callback);
        assertEquals(PayDispatcherFactory.UNPAID, callback.last());
        // Code 2099 is checked by count, because an unrouted code adds no answer and comparing
        // last() would only see the stale pay answer.
        int answers = callback.results.size();
        dispatcher.execute(app, 2099, new Intent(), callback);
        assertEquals(answers, callback.results.size());
    }

    @Test
    public void loginResultWithAndWithoutTheActivationGate() throws Exception {
        // Code 257 with a callback forwards the raw reply unchanged and fills the session from its
        // data.
        new LoginModuleCallback(app, new Intent(), 257, callback).onFinished(SdkTestSupport.LOGIN_RESULT);
        assertEquals(SdkTestSupport.LOGIN_RESULT, callback.last());
        assertEquals("u42", LoginSession.getUserId());
        assertEquals("Q=1", LoginSession.getQt());

        Intent gated = new Intent().putExtra("need_activation_code", true);
        // Under the need_activation_code flag, a successful reply on code 258 is answered with
        // FAILED and the session is emptied, wiping the user stored just above.
        new LoginModuleCallback(app, gated, 258, callback).onFinished(SdkTestSupport.LOGIN_RESULT);
        assertEquals(LoginConstants.Result.FAILED, callback.last());
        assertEquals("", LoginSession.getUserId());

        // A failed reply is passed through untouched and leaves the access token empty.
        new LoginModuleCallback(app, gated, 257, callback).onFinished("{\"errno\":5}");
        assertEquals("{\"errno\":5}", callback.last());
        assertTrue(LoginSession.getAccessToken().isEmpty());
    }
}
