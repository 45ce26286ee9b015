/*
 * Tests RealNameUtils for the logged-in user "u42". The pay policy code in ApkPluggingManager
 * decides whether verification is needed, and the verified flag in RealNameStore stops it.
 * Verification launches ContainerActivity with function code 260 and a style that depends on
 * whether it was started for pay or for login. The container remembers a successful check, and the
 * anti-addiction query and sync write the answered status into preferences.
 */
package com.qihoo.gamecenter.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.antiaddiction.AntiAddictionHelper;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.util.RealNameStore;
import com.qihoo.gamecenter.sdk.login.plugin.realname.RealNameUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealNameUtilsTest {
    private Activity activity;
    private final SdkTestSupport.Recorder callback = new SdkTestSupport.Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.reset();
    }

    @Test
    public void realNameChecksFollowThePolicyCode() {
        // Before login nothing asks for verification, whatever the policy.
        assertFalse(RealNameUtils.shouldShowRealNameVerify(activity, "u42"));
        SdkTestSupport.login(activity);
        ApkPluggingManager.getInstance().paySMZcode = 1;
        // Policy code 1 asks for verification until the user is stored as verified.
        assertTrue(RealNameUtils.shouldShowRealNameVerify(activity, "u42"));
        RealNameStore.setVerified(activity, true, "u42");
        assertFalse(RealNameUtils.shouldShowRealNameVerify(activity, "u42"));
        assertFalse(RealNameUtils.tryPayRealNameVerify(activity, callback));
        // With policy 0, login verification and both plugin dispatches return false.
        ApkPluggingManager.getInstance().paySMZcode = 0;
        assertFalse(RealNameUtils.tryLoginRealNameVerify(activity, callback));
        assertFalse(RealNameUtils.dispatchRealNameToPlugin(activity, 260, new Intent(), callback));
        assertFalse(RealNameUtils.dispatchAntiAddictionToPlugin(activity, 2052, new Intent(), callback));
    }

    @Test
    public void verificationRunsInTheContainerAndIsRemembered() {
        SdkTestSupport.login(activity);
        ApkPluggingManager.getInstance().paySMZcode = 2;
        // Pay verification starts the container with function 260, style 1 and the user's id.
        assertTrue(RealNameUtils.tryPayRealNameVerify(activity, callback));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(260, started.getIntExtra("function_code", 0));
        assertEquals(1, started.getIntExtra("smrzCode_style", 0));
        assertEquals("u42", started.getStringExtra("qihoo_user_id"));

        // The container finishes at once, sends exactly one result and stores the user as
        // verified.
        assertTrue(Robolectric.buildActivity(ContainerActivity.class, started).setup().get().isFinishing());
        assertEquals(1, callback.results.size());
        assertTrue(RealNameStore.isVerified(activity, "u42"));

        // Login verification still launches, with style 2, even after the user is verified.
        assertTrue(RealNameUtils.tryLoginRealNameVerify(activity, callback));
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("smrzCode_style", 0));
        RealNameUtils.launchLoginAfterVerify(activity, callback);
        // Launching after verification marks the intent with real_name_from "login_after".
        assertEquals("login_after", shadowOf(activity).getNextStartedActivity().getStringExtra("real_name_from"));
    }

    @Test
    public void antiAddictionStatusIsSynced() {
        SdkTestSupport.login(activity);
        RealNameUtils.executeQueryAntAddition(activity, "pay_before", "at", "u42", callback);
        // The query result carries no "error_code":0 text, so this call does not report success.
        assertEquals(-1, callback.last().indexOf("\"error_code\":0"));
        // The status answered by AntiAddictionHelper is saved under a key holding the user id:
        // anti_addiction_u42 gets 3.
        AntiAddictionHelper.answeredStatus = 3;
        RealNameUtils.syncAntiAddictionStatus(activity);
        assertEquals(3, activity.getSharedPreferences("qihoo_realname", Context.MODE_PRIVATE).getInt("anti_addiction_u42", -1));
    }
}
