/*
 * Helpers shared by the dispatch tests. reset puts the static SDK state back to a logged-out
 * start. login feeds a successful login reply through the login module callback, so the session
 * holds a user and a QT. Recorder collects every dispatcher answer in arrival order.
 */
package com.qihoo.gamecenter.sdk.social;

import android.content.Context;
import android.content.Intent;

import com.qihoo.antiaddiction.AntiAddictionHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.login.plugin.realname.LoginSession;
import com.qihoo.gamecenter.sdk.social.dispatch.LoginModuleCallback;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the dispatch tests: a fresh SDK state, a login through the login callback, a recording callback.
 */
public class SdkTestSupport {
    /**
     * A successful login reply: errno 0, plus the user id, both tokens and the QT that later
     * dispatcher calls check for.
     */
    public static final String LOGIN_RESULT =
            "{\"errno\":0,\"data\":{\"user_id\":\"u42\",\"access_token\":\"at\",\"verify_token\":\"vt\",\"qt\":\"Q=1\"}}";

    /**
     * Every field cleared here is static, so without this a test would inherit the previous test's
     * state; lastFunctionCode is written by name through reflection.
     */
    public static void reset() {
        LoginSession.clear();
        AccountState.setLoginCalled(false);
        AntiAddictionHelper.answeredStatus = null;
        ApkPluggingManager.getInstance().paySMZcode = 0;
        ReflectionHelpers.setStaticField(SocialDispatcher.class, "lastFunctionCode", 0);
    }

    /** a successful 360 login, as the login module hands it to the SDK */
    public static void login(Context context) {
        // Function code 257 with no callback, so only the session update this reply causes matters
        // to the caller.
        new LoginModuleCallback(context, new Intent(), 257, null).onFinished(LOGIN_RESULT);
    }

    public static class Recorder implements IDispatcherCallback {
        public final List<String> results = new ArrayList<String>();

        @Override
        public void onFinished(String data) {
            results.add(data);
        }

        public String last() {
            // Returns null before the first answer instead of throwing on an empty list.
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }
    }
}
