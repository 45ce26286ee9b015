/*
 * Robolectric tests for the login record that USDKApi keeps as usdkdata.json in the Cocos2d-x
 * writable path, and for the token and platform helpers of UserLoginRet and ePlatform. Each test
 * launches ZombiePopper first so the writable path and SDK setup exist. The tests cover a full
 * save and load of every field, logout clearing only part of the record, absent or incomplete
 * files being rejected, and the way setToken assigns token types.
 */
package com.lorririo.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorririo.zpoww.ZombiePopper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class USDKApiTest {

    @Before
    public void startApp() {
        // The activity has to be set up before any USDKApi call, because its setup provides the
        // writable path the record file lives in.
        Robolectric.buildActivity(ZombiePopper.class).setup();
    }

    @Test
    public void loginRecordIsKeptInTheWritablePathAndLogoutDropsTheAccessToken() {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = ePlatform.WX.val();
        ret.open_id = "open-id";
        ret.nick_name = "nick";
        ret.setUserType(UserLoginRet.USER_TYPE_NEW);
        ret.setRegChannel("10000144");
        ret.setLoginType(UserLoginRet.LOGIN_TYPE_AUTO);
        // The type passed here is replaced by the login platform, so this access token is later
        // found under ePlatform.WX.val().
        ret.setToken(new UserToken(0, "access", 7200));
        // Added to the list directly rather than through setToken, so the refresh token keeps its
        // own type.
        ret.token.add(new UserToken(UserToken.TOKEN_TYPE_WX_REFRESH, "refresh", 0));
        // A return of 1 means the record was written; getLoginRecord likewise returns 1 on a
        // successful load and 0 otherwise.
        assertEquals(1, USDKApi.setLoginRecord(ret));
        assertEquals(true, new File(Cocos2dxHelper.getCocos2dxWritablePath(), "usdkdata.json").exists());

        UserLoginRet loaded = new UserLoginRet();
        assertEquals(1, USDKApi.getLoginRecord(loaded));
        assertEquals(0, loaded.ret);
        assertEquals(ePlatform.WX.val(), loaded.platform);
        assertEquals("open-id", loaded.open_id);
        assertEquals("nick", loaded.nick_name);
        assertEquals(UserLoginRet.USER_TYPE_NEW, loaded.getUserType());
        assertEquals("10000144", loaded.getRegChannel());
        assertEquals(UserLoginRet.LOGIN_TYPE_AUTO, loaded.getLoginType());
        assertEquals("access", loaded.getAccessToken());
        assertEquals(7200, loaded.getTokenByType(ePlatform.WX.val()).expiration);
        assertEquals("refresh", loaded.getTokenByType(UserToken.TOKEN_TYPE_WX_REFRESH).value);
        // No separate pay token was stored, so the pay token read back is the access token.
        assertEquals("refresh", loaded.getRefreshToken());
        assertEquals("access", loaded.getPayToken());

        // Logout clears the identity and the access token but keeps the refresh token, leaving
        // exactly one token in the record.
        USDKApi.logout();
        UserLoginRet afterLogout = new UserLoginRet();
        USDKApi.getLoginRecord(afterLogout);
        assertEquals("", afterLogout.open_id);
        assertEquals(ePlatform.None.val(), afterLogout.platform);
        assertEquals(1, afterLogout.token.size());
        assertEquals("refresh", afterLogout.token.get(0).value);
    }

    @Test
    public void missingOrBrokenRecordIsNotLoaded() throws IOException {
        UserLoginRet ret = new UserLoginRet();
        // No file exists yet in this test's writable path, so loading returns 0 and sets ret to
        // eFlag.Error.
        assertEquals(0, USDKApi.getLoginRecord(ret));
        assertEquals(eFlag.Error, ret.ret);

        FileWriter writer = new FileWriter(new File(Cocos2dxHelper.getCocos2dxWritablePath(), "usdkdata.json"));
        // A file holding only a platform field is rejected as a whole: the load returns 0 and the
        // platform is not taken from it.
        writer.write("{\"platform\":1}");
        writer.close();
        assertEquals(0, USDKApi.getLoginRecord(ret));
        assertEquals(ePlatform.None.val(), ret.platform);
    }

    @Test
    public void tokensFollowThePlatform() {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = ePlatform.QQ.val();
        assertEquals("", ret.getAccessToken());
        // setToken replaces any existing access token and stores the new one under the current
        // platform, so type 99 is neither kept nor found afterwards.
        ret.setToken(new UserToken(99, "first", 10));
        ret.setToken(new UserToken(99, "second", 20));
        assertEquals(1, ret.token.size());
        assertEquals(ePlatform.QQ.val(), ret.token.get(0).type);
        assertEquals("second", ret.getAccessToken());
        assertNull(ret.getTokenByType(99));
        // The list ends up empty here because the access token was its only entry.
        ret.delAccessToken();
        assertEquals("", ret.getAccessToken());
        assertEquals(0, ret.token.size());

        // a pay token keeps its own type beside the access token
        ret.setToken(new UserToken(0, "access", 10));
        // This type is not overwritten by the platform, so the pay token sits beside the access
        // token.
        ret.setToken(new UserToken(UserToken.TOKEN_TYPE_QQ_PAY, "pay", 10));
        assertEquals("access", ret.getAccessToken());
        assertEquals("pay", ret.getPayToken());
    }

    @Test
    public void platformsFromIdsAndPfStrings() {
        // Unknown numeric ids and unknown platform strings both map to None rather than failing.
        assertEquals(ePlatform.Guest, ePlatform.getEnum(7));
        assertEquals(ePlatform.None, ePlatform.getEnum(5));
        assertEquals(ePlatform.WX, ePlatform.getEnum(ePlatform.PF_STR_WX));
        assertEquals(ePlatform.None, ePlatform.getEnum("other"));
        assertEquals("360_m", ePlatform.Q360.pfStr());
    }
}
