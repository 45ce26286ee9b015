/*
 * Robolectric tests for USDKCallback, the listener ZombiePopper registers with USDKApi. Helpers
 * store or read a login record and fetch the latest alert dialog message; each test feeds login,
 * wakeup, relation or pay results into the listener and checks the dialog, toast, progress dialog
 * or stored record that follows. Several flags end in a logout, seen as an empty open_id and a
 * None platform in the stored record.
 */
package com.lorririo.zpoww.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.lorririo.usdk.PayRet;
import com.lorririo.usdk.PersonInfo;
import com.lorririo.usdk.USDKApi;
import com.lorririo.usdk.UserListener;
import com.lorririo.usdk.UserLoginRet;
import com.lorririo.usdk.UserRelationRet;
import com.lorririo.usdk.UserToken;
import com.lorririo.usdk.WakeupRet;
import com.lorririo.usdk.ePlatform;
import com.lorririo.zpoww.ZombiePopper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class USDKCallbackTest {
    private UserListener listener;

    @Before
    public void startApp() {
        Robolectric.buildActivity(ZombiePopper.class).setup();
        // The listener is read only after setup, because setting up the activity is what registers
        // the callback.
        listener = USDKApi.getUserListener();
    }

    private static void storeLogin(int platform, String openId) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform;
        ret.open_id = openId;
        // setToken files the token under the given platform, making the stored record a complete
        // logged-in state.
        ret.setToken(new UserToken(0, "token-" + openId, 7200));
        USDKApi.setLoginRecord(ret);
    }

    private static UserLoginRet storedLogin() {
        UserLoginRet ret = new UserLoginRet();
        USDKApi.getLoginRecord(ret);
        return ret;
    }

    private static String latestDialogMessage() {
        // Dialogs are posted to the main thread, so the looper is drained before looking; null
        // means no alert dialog was shown.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static UserLoginRet loginFlag(int flag) {
        // Only the second argument varies between tests; the others stay fixed at zero, an empty
        // string and QQ.
        return new UserLoginRet(0, flag, "", ePlatform.QQ.val());
    }

    @Test
    public void loginSuccessShowsTheStoredRecord() {
        storeLogin(ePlatform.QQ.val(), "open-1");
        // A zero flag with a stored record shows that record, including its open_id, in a dialog,
        // whereas without a record nothing is shown.
        listener.OnLoginNotify(loginFlag(0));
        String message = latestDialogMessage();
        assertTrue(message, message.contains("open_id : open-1"));
    }

    @Test
    public void loginSuccessWithoutRecordShowsNothing() {
        listener.OnLoginNotify(loginFlag(0));
        assertNull(latestDialogMessage());
    }

    @Test
    public void loginFailuresToastAndLogOut() {
        storeLogin(ePlatform.QQ.val(), "open-2");
        // Flag 1001 shows a short toast and logs out, while flag 2000 shows a long toast instead.
        listener.OnLoginNotify(loginFlag(1001));
        assertEquals("用户取消授权，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals("", storedLogin().open_id);
        assertEquals(ePlatform.None.val(), storedLogin().platform);

        listener.OnLoginNotify(loginFlag(2000));
        assertEquals("手机未安装微信，请安装后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void wakeupWithAnotherAccountAsksAndLogsInAgain() {
        storeLogin(ePlatform.QQ.val(), "open-3");
        WakeupRet ret = new WakeupRet();
        // With a record for QQ, a wakeup carrying this flag and another platform asks for
        // confirmation; accepting logs out and shows a progress dialog until the next login
        // result, here flag 1002, dismisses it.
        ret.flag = 3303;
        ret.platform = ePlatform.WX.val();
        listener.OnWakeupNotify(ret);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        assertEquals("", storedLogin().open_id);

        listener.OnLoginNotify(loginFlag(1002));
        assertFalse(waiting.isShowing());
    }

    @Test
    public void wakeupFlagsOtherThanDifferentAccount() {
        WakeupRet ret = new WakeupRet();
        // Flag 3302 leaves the record as it is and shows no dialog, while 3301 logs out without
        // asking.
        ret.flag = 3302;
        storeLogin(ePlatform.QQ.val(), "open-4");
        listener.OnWakeupNotify(ret);
        assertEquals("open-4", storedLogin().open_id);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ret.flag = 3301;
        listener.OnWakeupNotify(ret);
        assertEquals("", storedLogin().open_id);
    }

    @Test
    public void relationResultIsShown() {
        UserRelationRet ret = new UserRelationRet();
        PersonInfo person = new PersonInfo();
        person.nickName = "Bob";
        ret.persons.add(person);
        // A relation result with people lists each nick_name, and an empty persons list produces
        // an error line instead.
        listener.OnRelationNotify(ret);
        assertTrue(latestDialogMessage().contains("nick_name: Bob"));

        listener.OnRelationNotify(new UserRelationRet());
        assertTrue(latestDialogMessage().contains("relationRet.persons is bad"));
    }

    @Test
    public void payResults() {
        PayRet ret = new PayRet();
        // ret 0 with payState 0 reports success together with the realSaveNum amount, here 60.
        ret.ret = 0;
        ret.payState = 0;
        ret.realSaveNum = 60;
        ((USDKCallback) listener).OnPayNotify(ret);
        assertTrue(latestDialogMessage().startsWith("用户支付成功，支付金额60"));

        storeLogin(ePlatform.QQ.val(), "open-5");
        // ret 1 with flag 3100 shows a dialog with its own fixed opening text and clears the
        // stored record.
        ret.ret = 1;
        ret.flag = 3100;
        ((USDKCallback) listener).OnPayNotify(ret);
        assertTrue(latestDialogMessage().startsWith("登录态过期"));
        assertEquals("", storedLogin().open_id);
    }
}
