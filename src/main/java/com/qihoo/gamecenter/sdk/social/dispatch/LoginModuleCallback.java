/*
 * Wraps the result callback of a login call so that, before the caller sees the result, a
 * switch-account statistic may be recorded and, for function codes 257 and 258 with a Context
 * host, the result is post-processed. Sometimes the user must first be activated. This applies
 * when the intent asks for an activation code, the user is not yet activated, and the login
 * succeeded with errno 0. In that case it first runs function code 270 through SdkCaller, and only
 * forwards a result once that call reports back.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.gamecenter.sdk.login.plugin.LoginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.realname.LoginSession;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SdkCaller;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialLog;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 包装登录模块的回调：在结果回传前处理激活码逻辑与登录结果。
 */
public class LoginModuleCallback implements IDispatcherCallback {
    /**
     * Expected to be a Context. On the login path it is cast only after an instanceof check; the
     * statistic call casts inside a try, so a non-Context host is caught there.
     */
    private Object hostObject = null;
    private Intent intent = null;
    private int functionCode = -1;
    private IDispatcherCallback callback = null;

    public LoginModuleCallback(Object hostObject, Intent intent, int functionCode, IDispatcherCallback callback) {
        this.hostObject = hostObject;
        this.intent = intent;
        this.functionCode = functionCode;
        this.callback = callback;
    }

    @Override
    public void onFinished(String result) {
		ApkPluggingManager.HostSdkDoCommand hostCommd=ApkPluggingManager.getInstance().getDCommand();
		LogUtils.debug("traceGo", "hostCommd===:"+(hostCommd == null ? null : hostCommd.paramObj));
        String commType="";
        if(hostCommd!=null&&hostCommd.paramObj instanceof String){
            commType=(String)hostCommd.paramObj;
        }
		// Only a host command whose parameter is the string "plugin_switchaccount" records the
		// success event; a null command or a non-string parameter leaves commType empty.
		if(hostCommd!=null&&"plugin_switchaccount".equals(commType)) {
			try{
				com.qihoo.gamecenter.sdk.common.stat.StatHelper.onEvent((Context)hostObject,"person_switch_account_success",new HashMap());
			}catch(Exception e){
				LogUtils.debug("DispatcherCallback4LoginModule", ""+e.toString());
			}
		}

        if (((257 == functionCode) || (258 == functionCode)) && hostObject instanceof Context) {
            boolean needActivationCode = intent.getBooleanExtra("need_activation_code", false);
            // All three conditions must hold to start the activation step; otherwise the result
            // goes straight through the processor below. For example, a result with errno 1 skips
            // activation even when the flag is set.
            if (needActivationCode && !com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeChecker.isActivated((Context) hostObject, LoginSession.getUserId())
                    && isLoginResultOk(result)) {
                SocialLog.log("DispatcherCallback4LoginModule", "invoke activation code logic!");


                // Copied into a final local because result is reassigned in the else branch and
                // the anonymous callback needs a stable value.
                final String originalResult = result;
                final Intent mockIntent = new Intent();
                mockIntent.putExtra("function_code", 270);
                mockIntent.putExtra("is_in_sdk_call", true);
                // Carries the caller's orientation flag across, defaulting to true when it is
                // absent.
                mockIntent.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
                SdkCaller.execute((Context) hostObject, mockIntent, new IDispatcherCallback() {

                    @Override
                    public void onFinished(String data) {
                        // Unparsable data or a missing "activated" key counts as not activated,
                        // which turns the result into FAILED and clears the session.
                        boolean activated = false;
                        try {
                            JSONObject json = new JSONObject(data);
                            activated = json.optBoolean("activated", false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        String finalResult = originalResult;
                        if (activated) {
                            finalResult = com.qihoo.gamecenter.sdk.social.dispatch.host.LoginResultProcessor.process((Context)hostObject, finalResult, intent);
                        } else {
                            finalResult = LoginConstants.Result.FAILED;
                            LoginSession.clear();
                        }
                        if (callback != null) {
                            callback.onFinished(finalResult);
                        }
                    }
                });
                // Returning here keeps the callback from firing now; it fires later from the
                // nested callback instead.
                return;
            }else{
                result = com.qihoo.gamecenter.sdk.social.dispatch.host.LoginResultProcessor.process((Context)hostObject, result, intent);
            }
        }
        if (null != callback) {
            callback.onFinished(result);
        }

    }


    /**
     * Returns true only for JSON whose errno is 0. A missing errno defaults to -1, and unparsable
     * text is logged and counted as failure.
     */
    private boolean isLoginResultOk(String result) {
        boolean isGood = false;
        try {
            JSONObject json = new JSONObject(result);
            int errno = json.optInt("errno", -1);
            if (errno == 0) {
                isGood = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            SocialLog.log("DispatcherCallback4LoginModule", "isLoginResultOK error: ", t);
        }
        return isGood;
    }
}
