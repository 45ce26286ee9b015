/*
 * Stand-in for the processing that 360's login service does on a login result: a successful result
 * ({"errno":0,"data":{"user_id","access_token","verify_token","qt"}}) becomes the SDK's login state; the result
 * is passed on unchanged.
 */
package com.qihoo.gamecenter.sdk.social.dispatch.host;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.login.plugin.realname.LoginSession;

import org.json.JSONObject;

public class LoginResultProcessor {
    public static String process(Context context, String result, Intent intent) {
        AccountState.setLoginCalled(true);
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("errno", -1) == 0 && data != null) {
                LoginSession.set(data.optString("user_id"), data.optString("access_token"),
                        data.optString("verify_token"), data.optString("qt"));
            }
        } catch (Exception e) {
            // not a login result: nothing to record
        }
        return result;
    }
}
