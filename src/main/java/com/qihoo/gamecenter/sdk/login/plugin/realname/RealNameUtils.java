/*
 * Decides from the plugin-supplied real-name code whether a verification screen is needed, builds
 * the Intent extras for that screen and launches it, storing the user as verified when the screen
 * reports back. The code comments define values 0 to 3 as none, first login only, every login and
 * non-skippable, and any other value is handled like 0. The pay and login entry points share one
 * switch and differ only in their tracking calls and the smrzCode_style value they send. Other
 * helpers query anti-addiction status and store the first returned status, and two dispatch
 * methods forward a request to the APK plugin only after a fixed series of readiness checks
 * passes.
 */
package com.qihoo.gamecenter.sdk.login.plugin.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.cookie.CookieManager;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.RealNameStore;
import com.qihoo.gamecenter.sdk.login.plugin.RealNamePlugin;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名制相关的工具类
 */
public class RealNameUtils {
    /**
     * 判断是否需要实名验证
     *
     * @return true 需要实名验证，false 不需要实名验证
     */
    private static boolean needsRealNameVerify(Context context, String uid) {
        // This stays false unless the session tokens are present and the code requires
        // verification, so a null context, a missing token or a code outside 0 to 3 all give
        // false.
        boolean needVerify = false;
        // 校验三个参数是否可用
        if (context != null && isPluginParamsReady()) {
            int SMZCode = ApkPluggingManager.getInstance().getPaySMZcode();
            switch (SMZCode) {
                case 0:// 不需要认证
                    needVerify = false;
                    break;
                case 1://首次登录认证
                    // For code 1 the answer rests on the local flag for this uid, which the two
                    // launch methods set once their screen finishes.
                    boolean isVerifyed = RealNameStore.isVerified(context, uid);
                    if (!isVerifyed) {// 本地没做过认证则需要认证
                        needVerify = true;
                    }
                    break;
                case 2://每次登录认证
                case 3://不可跳过登录认证
                    needVerify = true;
                    break;
            }

        }

        return needVerify;
    }

    public static boolean shouldShowRealNameVerify(Context context, String uid) {
        // Because of short-circuit evaluation, needsPrompt is consulted only when verification is
        // actually required.
        return needsRealNameVerify(context, uid) && RealNameStore.needsPrompt(context, uid);
    }

    /**
     * 尝试实名验证
     *
     * @return true 执行了实名验证，false 不执行实名验证
     */
    public static boolean tryPayRealNameVerify(Activity activity, final IDispatcherCallback callback) {
        // True only means a verification screen was launched; the outcome reaches the caller
        // through callback, not through this return value.
        boolean verifyed = false;

        // Unlike needsRealNameVerify, there is no isPluginParamsReady check here, so the launch
        // uses whatever LoginSession.getUserId() returns.
        int SMZcode = ApkPluggingManager.getInstance().getPaySMZcode();
        switch (SMZcode) {
            case 0:// 不需要认证
                break;
            case 1:// 首次认证
                boolean isVerifyed = RealNameStore.isVerified(activity, LoginSession.getUserId());
                if (!isVerifyed) {// 未认证则进入实名制认证
                    // Example: with code 1 and no stored flag, one launch happens; once the
                    // completion handler stores the flag, a later call for the same user returns
                    // false without launching.
                    launchRealNameVerify(LoginSession.getUserId(), activity, SMZcode, callback);
                    verifyed = true;
                }
                break;
            case 2:
            case 3:
                LogUtils.debug("RealNameRegisterUtils", "每次登录认证和不可直接跳过");
                // Codes 2 and 3 launch every time and ignore the stored flag.
                launchRealNameVerify(LoginSession.getUserId(), activity, SMZcode, callback);
                verifyed = true;
                break;
        }

        return verifyed;
    }

    protected static void launchRealNameVerify(final String uid, final Activity activity, int SMZcode, final IDispatcherCallback callback) {
        // The code is tracked as a string, so 2 becomes "2".
        RealNameTracker.track(activity, 3, "" + SMZcode);
        Intent intent = buildPayVerifyIntent(activity, uid, SMZcode);
        // The completion handler stores the verified flag for uid whatever data contains, then
        // forwards data unchanged.
        ContainerLauncher.launch(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                // 写入本地为已经验证
                RealNameStore.setVerified(activity, true, uid);
                RealNameTracker.track(activity, 1);
                // The callback is optional; the flag is stored and the event tracked even when it
                // is null.
                if (callback != null) {
                    callback.onFinished(data);
                }
            }
        });
    }

    private static Intent buildPayVerifyIntent(Context context, String uid, int smzCode) {
        Bundle b = new Bundle();
        // True only for landscape; portrait or an undefined orientation sends false.
        b.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        b.putString("qihoo_user_id", uid);
        b.putString("ui_background_pictrue", "");
        b.putInt("function_code", 260);
        // dispatchRealNameToPlugin reads these exact keys back for its log and substitutes -1 when
        // they are absent.
        b.putInt("smrzCode_", smzCode);

        // Style 1 marks the pay path; buildPayVerifyIntentStyle2 builds the same extras except for
        // the value 2 here.
        b.putInt("smrzCode_style", 1);
        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        // The pay path and the login path both tag the request as pay_before; only the style value
        // tells them apart.
        intent.putExtra("real_name_from", "pay_before");
        intent.putExtras(b);
        return intent;
    }

    protected static boolean isPluginParamsReady() {
        String accessToken = LoginSession.getAccessToken();
        String verify = LoginSession.getVerifyToken();
        String userId = LoginSession.getUserId();
        // All three values must be non-empty; TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(verify) && !TextUtils.isEmpty(userId);
    }

    /**
     * 手游SDK同步防沉迷信息
     */
    public static void syncAntiAddictionStatus(final Context context) {
        // With a null context nothing is queried and nothing is stored.
        if (context != null) {
            LogUtils.debug("main_query_antandition", "母包实名制内的 resetFcmTask start");
            // The tokens come from CookieManager rather than LoginSession, and the query is tagged
            // pay_before.
            executeQueryAntAddition(context, "pay_before", CookieManager.getAccessToken(), CookieManager.getUserId(), new IDispatcherCallback() {
                @Override
                public void onFinished(String s) {
                    LogUtils.debug("main_query_antandition", "母包实名制内的 resetFcmTask end :data" + s);
                    try {
                        // The expected reply looks like
                        // {"error_code":0,"content":{"ret":[{"status":N}]}}, and only the first
                        // element of ret is read.
                        JSONObject jsobj = new JSONObject(s);
                        // optInt returns 0 when error_code is missing, so such a reply takes the
                        // success branch.
                        int error_code = jsobj.optInt("error_code");
                        if (error_code == 0) {
                            // getJSONObject and getJSONArray throw JSONException when the key is
                            // missing, which the catch below absorbs, leaving the stored status
                            // unchanged.
                            JSONObject content = jsobj.getJSONObject("content");
                            if (content != null) {
                                JSONArray jsArray = content.getJSONArray("ret");
                                if (jsArray != null && jsArray.length() > 0) {
                                    JSONObject js = jsArray.getJSONObject(0);
                                    // optInt gives 0 if status is absent, and that 0 is then
                                    // stored.
                                    int status = js.optInt("status");
                                    // The user id is read again when the reply arrives, so the
                                    // status is filed under the cookie user at that moment.
                                    RealNameStore.saveAntiAddictionStatus(context, status, CookieManager.getUserId());
                                    LogUtils.debug("main_query_antandition", "母包实名制内的 resetFcmTask end 本地存储更新" + status);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a null or non-JSON reply, is only printed
                        // and nothing is stored.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 尝试登录实名验证
     *
     * @return true 执行了实名验证，false 不执行实名验证
     */
    public static boolean tryLoginRealNameVerify(Activity activity, final IDispatcherCallback callback) {
        boolean verifyed = false;

        // This is the same decision table as tryPayRealNameVerify; only the launcher called
        // differs.
        int SMZcode = ApkPluggingManager.getInstance().getPaySMZcode();
        switch (SMZcode) {
            case 0:// 不需要认证
                break;
            case 1:// 首次认证
                boolean isVerifyed = RealNameStore.isVerified(activity, LoginSession.getUserId());
                if (!isVerifyed) {// 未认证则进入实名制认证
                    launchRealNameVerifyWithStats(LoginSession.getUserId(), activity, SMZcode, callback);
                    verifyed = true;
                }
                break;
            case 2:
            case 3:
                LogUtils.debug("RealNameRegisterUtils", "每次登录认证和不可直接跳过");
                launchRealNameVerifyWithStats(LoginSession.getUserId(), activity, SMZcode, callback);
                verifyed = true;
                break;
        }

        return verifyed;
    }

    /**
     * 实名制打点
     */
    protected static void launchRealNameVerifyWithStats(final String uid, final Activity activity, int SMZcode, final IDispatcherCallback callback) {
        // Example: code 3 sends smzcode "3" together with the fixed explanation string.
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("smzcode", "" + SMZcode);
        attrs.put("code_explain", "0不认证，1首次登录认证，2每次登录认证，3不可跳过登录认证");
        StatReporter.onEvent(activity, "360sdk_smz_payplugin_invoke", attrs);
        Intent intent = buildPayVerifyIntentStyle2(activity, uid, SMZcode);
        // The completion contract matches launchRealNameVerify, but a close event goes to
        // StatReporter instead of RealNameTracker.
        ContainerLauncher.launch(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                // 写入本地为已经验证
                RealNameStore.setVerified(activity, true, uid);
                StatReporter.onEvent(activity, "360sdk_smz_payplugin_close");
                if (callback != null) {
                    callback.onFinished(data);
                }
            }
        });
    }

    private static Intent buildPayVerifyIntentStyle2(Context context, String uid, int smzCode) {
        Bundle b = new Bundle();
        b.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        b.putString("qihoo_user_id", uid);
        b.putString("ui_background_pictrue", "");
        b.putInt("function_code", 260);
        b.putInt("smrzCode_", smzCode);

        // Style 2 is the only thing that separates login-path requests from pay-path ones.
        b.putInt("smrzCode_style", 2);
        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", "pay_before");
        intent.putExtras(b);
        return intent;
    }

    /**
     * 登录后实名认证专用
     */
    public static void launchLoginAfterVerify(Activity activity, final IDispatcherCallback callback) {
        // There is no code check here, and the result is not written to RealNameStore; the screen
        // always launches.
        Intent intent = buildLoginAfterIntent(activity);
        ContainerLauncher.launch(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (callback != null) {
                    callback.onFinished(data);
                }
            }
        });
    }

    /**
     * 此时的实名制一定是「登录后实名」
     */
    private static Intent buildLoginAfterIntent(Context context) {
        Bundle b = new Bundle();
        b.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // The user id comes from CookieManager, not from a parameter; with no smrzCode_ or style
        // extras set, dispatchRealNameToPlugin logs -1 for both.
        b.putString("qihoo_user_id", CookieManager.getUserId());
        b.putString("ui_background_pictrue", "");
        b.putInt("function_code", 260);
        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", "login_after");// 「登录后实名认证」的标志
        intent.putExtras(b);
        return intent;
    }

    /**
     * 函数作用：校验条件满足时把实名制验证交给插件处理
     * 参        数：context，functionCode 功能码，intent 传给插件的请求
     */
    public static boolean dispatchRealNameToPlugin(Context context, int functionCode, Intent intent, final IDispatcherCallback callback) {
        LogUtils.debug("start_realname_test", "==========母包中====" + "pluginRealnameOk()" + "=============");
        //参数校验
        boolean isParamsValid = false;
        // The checks run in a fixed order and stop at the first failure, logging its reason; the
        // plugin receives the request only when every check passes.
        if (context == null || intent == null) {
            LogUtils.debug("start_realname_test", "context == null || intent == null" + " ，因此实名制插件不可用！");
        } else {
            LogUtils.debug("start_realname_test", "functionCode:" + functionCode + ",style:" + intent.getIntExtra("smrzCode_style", -1) + ",smzcode:" + intent.getIntExtra("smrzCode_", -1) + ",from:" + intent.getStringExtra("real_name_from"));

            // Only function code 260 goes on; any other code returns false right away.
            if (260 != functionCode) {//不是实名验证的code，所以不用继续
                LogUtils.debug("start_realname_test", "不是实名制的code，所以不用继续");
            } else if (!ApkPluggingManager.apkPluginIsWork()) {
                LogUtils.debug("main_query_antandition", "插件不可用，因此实名制插件不可用");
            } else if (ApkPluggingManager.getInstance().getMainPluginV() < 2184) {
                LogUtils.debug("main_query_antandition", "插件版本号不可用，因此实名制插件不可用！");
            } else if (!ApkPluggingManager.getInstance().isDoRealNameWithPlugin()) {
                LogUtils.debug("main_query_antandition", "插件云控不可用，因此实名制插件不可用！");
            } else if (TextUtils.isEmpty(CookieManager.getCookieHeader())) {
                LogUtils.debug("main_query_antandition", "没有登录，因此实名制插件不可用！");
            } else if (!NetworkUtils.isNetworkAvailable(context)) {
                LogUtils.debug("main_query_antandition", "网络不通，因此实名制插件不可用！");
            } else {
                isParamsValid = true;
            }
        }

        if (isParamsValid) {
            // The payload is positional, with callback at index 0 and intent at index 1, and
            // reordering it changes what the plugin receives.
            ArrayList<Object> vric = new ArrayList<Object>();
            vric.add(callback);//插件回调对象
            vric.add(intent);//插件传递intent
            ApkPluggingManager.getInstance().doPluggingCommand(
                    1,
                    31,
                    50035,
                    vric);
            // True only means the request was handed off. On false this method never calls
            // callback, so the caller must handle the request some other way.
            return true;
        }

        return false;
    }

    /**
     * 函数作用：校验条件满足时通过插件获取防沉迷验证的信息
     * 参        数：context，functionCode 功能码，intent 传给插件的请求
     */
    public static boolean dispatchAntiAddictionToPlugin(Context context, int functionCode, Intent intent, final IDispatcherCallback callback) {
        LogUtils.debug("start_realname_test", "==========母包中====" + "pluginQueryAntAddictionOk()" + "=============");
        //参数校验
        boolean isParamsValid = false;
        // These guards match dispatchRealNameToPlugin in the same order, except that the accepted
        // function code is 2052 and the plugin command is 50036.
        if (context == null || intent == null) {
            LogUtils.debug("start_realname_test", "context == null || intent == null" + " ，因此实名制插件不可用，防沉迷插件内也不可用！");
        } else {
            LogUtils.debug("start_realname_test", "functionCode:" + functionCode + ",from:" + intent.getStringExtra("real_name_from"));

            if (2052 != functionCode) {//不是防沉迷的code，所以不用继续
                LogUtils.debug("start_realname_test", "不是防沉迷的code，所以不用继续");
            } else if (!ApkPluggingManager.apkPluginIsWork()) {
                LogUtils.debug("main_query_antandition", "插件不可用，因此实名制插件不可用，防沉迷插件内也不可用");
            } else if (ApkPluggingManager.getInstance().getMainPluginV() < 2184) {
                LogUtils.debug("main_query_antandition", "插件版本号不可用，因此实名制插件不可用，防沉迷插件内也不可用！");
            } else if (!ApkPluggingManager.getInstance().isDoRealNameWithPlugin()) {
                LogUtils.debug("main_query_antandition", "插件云控不可用，因此实名制插件不可用，防沉迷插件内也不可用！");
            } else if (TextUtils.isEmpty(CookieManager.getCookieHeader())) {
                LogUtils.debug("main_query_antandition", "没有登录，因此实名制插件不可用，防沉迷插件内也不可用！");
            } else if (!NetworkUtils.isNetworkAvailable(context)) {
                LogUtils.debug("main_query_antandition", "网络不通，因此实名制插件不可用，防沉迷插件内也不可用！");
            } else {
                isParamsValid = true;
            }
        }

        // The callback-then-intent payload order here is the same as in the real-name dispatch.
        if (isParamsValid) {
            ArrayList<Object> vric = new ArrayList<Object>();
            vric.add(callback);//插件回调对象
            vric.add(intent);//插件传递intent
            ApkPluggingManager.getInstance().doPluggingCommand(
                    1,
                    31,
                    50036,
                    vric);
            return true;
        }

        // False means the plugin was not asked, and callback has not been called.
        return false;//不调用插件的分配
    }

    // 查询防沉迷信息
    public static void executeQueryAntAddition(Context context, String from, String accessToken, String uid, IDispatcherCallback callback) {
        // The from value only tags the request; syncAntiAddictionStatus passes pay_before.
        LogUtils.debug("main_query_antandition", "executeQueryAntAddition start: from" + from);
        Bundle b = new Bundle();
        b.putString("access_token", accessToken);
        b.putString("qihoo_user_id", uid);
        // This code is read back from the intent below as functionCode, so the value passed to the
        // plugin is always the one stored here.
        b.putInt("function_code", 2052);            // 防沉迷功能码

        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);            // 标示是在SDK内部调用
        intent.putExtra("real_name_from", from);        // 标示从哪里开始防沉迷查询的
        intent.putExtras(b);
        // The intent targets the SDK container activity inside the calling app's package.
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");            // 指定插件容器
        // Android rejects starting an activity from a non-Activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);            // 非Activity的context启动界面需要新任务栈
        }

        // This reads back the 2052 put into the bundle; the default of 0 would apply only if the
        // extra were missing.
        final int functionCode = intent.getIntExtra("function_code", 0);
        // The version is sent as a string, and it must be on the intent before the dispatch below,
        // which receives the same intent and callback.
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));

        // 交给插件分发处理
        new RealNamePlugin().dispatch(context, functionCode, intent, callback);

    }
}
