/*
 * Routes SDK function codes either through a callback-style execute path or a container-based
 * startOutSDK path. Both first require a live login session unless the call is internal or
 * login-free, then give a plugin (anti-addiction or real-name) the first chance to claim the call.
 * After that they route by bits: codes with the 256 bit go to the login dispatcher with a wrapped
 * callback, codes with the 1024 bit go to the pay dispatcher when one exists, and the rest map to
 * modules by exact code. Static fields remember the last UI launch, so a repeat of the same screen
 * in the same orientation closes the new container instead.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.antiaddiction.AntiAddictionHelper;
import com.qihoo.gamecenter.sdk.common.CallbackHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.Modules;
import com.qihoo.gamecenter.sdk.common.SdkContainer;
import com.qihoo.gamecenter.sdk.common.SdkSettings;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.env.EnvChecker;
import com.qihoo.gamecenter.sdk.common.stat.StatKeys;
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.login.plugin.RealNamePlugin;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginFunctionModule;
import com.qihoo.gamecenter.sdk.login.plugin.realname.ContainerLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.plugin.realname.RealNameUtils;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialConfig;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialLog;
import com.qihoo.gamecenter.sdk.support.web.WebDialogModule;
import com.qihoo.gamecenter.sdk.support.web.WebPanelModule;

import java.lang.ref.WeakReference;

public class SocialDispatcher implements IDispatcher {
	/**
	 * Last launch state shared by all instances: orientation, function code and, for 2049, the
	 * page URL. Together with activityRef these decide whether a new UI container duplicates one
	 * still open.
	 */
	private static int lastOrientation = 2;
	private IDispatcher loginDispatcher = null;
	private IDispatcher payDispatcher = null;
	private static int lastFunctionCode = 0;
	private static String lastPageUrl = "";

	/**
	 * Held weakly so a finished Activity can be collected; get() then returns null, which turns
	 * off the duplicate check.
	 */
	private static WeakReference activityRef = new WeakReference(null);

	public SocialDispatcher() {
		this.loginDispatcher = new RealNamePlugin();
		// The pay dispatcher exists only when pay is enabled; otherwise codes with the pay bit
		// fall through to the generic module handling.
		if (SocialConfig.payEnabled) {
			this.payDispatcher = com.qihoo.gamecenter.sdk.social.dispatch.host.PayDispatcherFactory.create();
		}
	}

	@Override
	public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback resultCallback) {
		Modules.ExecModule module = null;
		SocialLog.log("DispatcherSocial", "execute() called, functionCode is ", functionCode);
		SocialLog.log("DispatcherSocial", "execute() called, param is ", intent.getExtras());
		if (!EnvChecker.isValid(context)) {
			return;
		}

		// The login check is skipped for internal calls marked is_in_sdk_call, for login-free
		// codes, and when the session says to skip it. Otherwise the first missing piece (login
		// call, then QT, then access token) becomes the error result and the call stops.
		if (((intent == null) || (!intent.getBooleanExtra("is_in_sdk_call", false)))
				&& (!SystemUtils.isLoginFreeFunction(functionCode)) && (!LoginSession.isLoginCheckSkipped())) {
			String errResult = null;

			if (!AccountState.isLoginCalled()) {
				errResult = String
						.format(ErrorMessages.NEED_LOGIN_FORMAT, "尚未调用登录接口");
			} else if (TextUtils.isEmpty(LoginSession.getQt())) {
				errResult = String
						.format(ErrorMessages.NEED_LOGIN_FORMAT,
								"SDK无登录状态QT");
			} else if (TextUtils.isEmpty(LoginSession.getAccessToken())) {
				errResult = String.format(ErrorMessages.NEED_LOGIN_FORMAT,
						"SDK无登录状态access_token");
			}

			if (!TextUtils.isEmpty(errResult)) {
				if (resultCallback != null) {
					resultCallback.onFinished(errResult);
				}
				return;
			}
		}

		LogUtils.debug("start_realname_query", "Social execute：" + functionCode);
		// A true return means the anti-addiction plugin took the call and now owns the callback.
		if (RealNameUtils.dispatchAntiAddictionToPlugin(context, functionCode, intent,
				resultCallback)) {
			LogUtils.debug("start_realname_query", "Social 使用的是防沉迷插件：" + functionCode);
			return;
		}

		// Bit tests pick the dispatcher: 257 & 256 = 256 goes to login, while for 1025, 1025 & 256
		// = 0 and 1025 & 1024 = 1024, so it goes to pay.
		if ((this.loginDispatcher != null) && ((functionCode & 256) == 256)) {
			SocialLog.log("DispatcherSocial", "switch to login dispatcher execute!");
			this.loginDispatcher.execute(context, functionCode, intent,
					this.wrapLoginCallback(context, intent, functionCode, resultCallback));
			return;
		} else if ((this.payDispatcher != null) && ((functionCode & 1024) == 1024)) {
			DebugLog.debug("DispatcherSocial", "switch to pay dispatcher execute!");
			this.payDispatcher.execute(context, functionCode, intent, resultCallback);
			return;
		} else {
			// Wraps the caller's callback to log how long the module took, measured from here
			// until the result arrives.
			final long start_time = System.currentTimeMillis();
			IDispatcherCallback callback = new IDispatcherCallback() {
				public void onFinished(String data) {
					long duration = System.currentTimeMillis() - start_time;
					SocialLog.log("DispatcherSocial", "fc = " + functionCode
							+ " cost = " + duration);
					if (resultCallback != null) {
						resultCallback.onFinished(data);
					}
				}
			};
			switch (functionCode) {
			// Handled without a module, so it returns before the module step.
			case 2052: {
				AntiAddictionHelper.query(intent, callback);
				LogUtils.debug("654okhttp","防沉迷（母体-3）：【替换接口，看函数返回值是否一致】");
				return;
			}
			case 2070: {
				module = new com.qihoo.gamecenter.sdk.support.share3rd.ShareExecModule();
				break;
			}
			default: {
				SocialLog.log("DispatcherSocial", "Unrecognizedexecute function code: " + functionCode);
				break;
			}
			}
			if (module != null) {
				module.execute(context, intent, callback);
			}
			return;
		}

	}

	@Override
	public void startOutSDK(SdkContainer container, int functionCode, Intent intent) {
		SocialLog.log("DispatcherSocial", "startOutSDK() called, functionCode is ", functionCode);
		SocialLog.log("DispatcherSocial", "startOutSDK() called, param is ", intent.getExtras());
		if (!EnvChecker.isValid(((Context) container))) {
			((Activity) container).finish();
			return;
		}

		if (functionCode == 0) {
			SocialLog.log("DispatcherSocial", "unknown function code finish!");
			if (container instanceof Activity) {
				((Activity) container).finish();
				return;
			}
		}

		if (((intent == null) || (!intent.getBooleanExtra("is_in_sdk_call", false)))
				&& (!SystemUtils.isLoginFreeFunction(functionCode))) {

			String errResult = null;

			if (!AccountState.isLoginCalled()) {
				errResult = String
						.format(ErrorMessages.NEED_LOGIN_FORMAT, "尚未调用登录接口");
			} else if (TextUtils.isEmpty(LoginSession.getQt())) {
				errResult = String
						.format(ErrorMessages.NEED_LOGIN_FORMAT,
								"SDK无登录状态QT");
			} else if (TextUtils.isEmpty(LoginSession.getAccessToken())) {
				errResult = String.format(ErrorMessages.NEED_LOGIN_FORMAT,
						"SDK无登录状态access_token");
			}

			SocialLog.log(
					"DispatcherSocial",
					"before exec:isNull="
							+ (container == null) + ",  errResult:"
							+ errResult);
			if (!TextUtils.isEmpty(errResult)) {
				((CallbackHost) container).execCallback(errResult);
				((Activity) container).finish();
				return;
			}
		}

		if (container instanceof Activity) {
			Activity activity = (Activity) container;
			// A missing callback_id reads as 0.
			long callbackId = intent.getLongExtra("callback_id", 0L);
			IDispatcherCallback callback = CallbackRegistry.get(callbackId);
			// When the real-name plugin takes the call, its registry entry is dropped and this
			// container is closed, since the plugin now holds the callback.
			if (RealNameUtils.dispatchRealNameToPlugin(activity, functionCode,
					intent, callback)) {
				CallbackRegistry.remove(callbackId);
				activity.finish();
				return;
			}
		}

		if ((this.loginDispatcher != null) && ((functionCode & 256) == 256)) {
			SocialLog.log("DispatcherSocial", "switch to login dispatcher!");
			// Must run before the login dispatcher starts, because it swaps the registry entry and
			// rewrites callback_id so the dispatcher looks up the wrapped callback.
			this.hookLoginCallback(((Object) container), intent, functionCode);
			this.loginDispatcher.startOutSDK(container, functionCode, intent);
			return;
		} else {

			if ((this.payDispatcher != null) && ((functionCode & 1024) == 1024)) {
				// smzback is set by the real-name completion callback below when it relaunches
				// this intent, so the relaunch goes straight to pay without verifying again.
				if(intent.getBooleanExtra("smzback", false)){
					this.clearCachedState(((Context) container));
					SocialLog.log("DispatcherSocial", "switch to pay dispatcher!");
					if (intent != null) {
						intent.putExtra("access_token", LoginSession.getAccessToken());
					}
					this.payDispatcher.startOutSDK(container, functionCode, intent);
					// Recorded so a later UI launch compares against the pay code.
					SocialDispatcher.lastFunctionCode = functionCode;
					return;
				}
				// Codes other than 1025, 1035, 1036 and 1029 go straight to pay, and so do those
				// four when no real-name check is needed for the user; only the remaining case
				// reaches verification.
				if (!((functionCode == 1025) || (functionCode == 1035) || (functionCode == 1036) || (functionCode == 1029))
						|| !RealNameUtils.shouldShowRealNameVerify(((Activity) container),LoginSession.getUserId())) {
					this.clearCachedState(((Context) container));
					SocialLog.log("DispatcherSocial", "switch to pay dispatcher!");
					if (intent != null) {
						intent.putExtra("access_token", LoginSession.getAccessToken());
					}
					this.payDispatcher.startOutSDK(container, functionCode, intent);
					SocialDispatcher.lastFunctionCode = functionCode;
					return;
				}

				LogUtils.debug("DispatcherSocial", "支付开始进行实名认证");
				// A false return means verification was not started, so pay proceeds now. A true
				// return leaves the container open, and the completion callback relaunches the
				// intent with smzback. When that relaunch completes, it finishes the container and
				// forwards the result to the registered callback.
				if (!RealNameUtils.tryPayRealNameVerify(((Activity) container), new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						clearCachedState(((Context) container));
						if (intent != null) {
							intent.putExtra("access_token",
									LoginSession.getAccessToken());
						}
						intent.putExtra("smzback", true);
						final IDispatcherCallback callback = CallbackRegistry.get(intent
								.getLongExtra("callback_id", 0));
						ContainerLauncher.launch((Context)container,
								intent, new IDispatcherCallback() {
									@Override
									public void onFinished(String data) {
										if ((container)  instanceof Activity) {
											((Activity)container)
													.finish();
										}
										if (callback != null) {
											callback.onFinished(data);
										}
									}
								});
					}
				})) {
					this.clearCachedState(((Context) container));
					SocialLog.log("DispatcherSocial", "switch to pay dispatcher!");
					if (intent != null) {
						intent.putExtra("access_token",
								LoginSession.getAccessToken());
					}
					this.payDispatcher.startOutSDK(container, functionCode, intent);
					SocialDispatcher.lastFunctionCode = functionCode;
					return;
				}
			}

			// Decides, under a lock on the shared reference, whether this UI launch duplicates the
			// previous one.
			synchronized (activityRef) {
				Activity activity = (Activity) activityRef.get();
				int orientation = ((Activity) container)
						.getResources().getConfiguration().orientation;
				String pageUrl = "";
				if (functionCode == 2049) {
					pageUrl = intent.getStringExtra("page_url");
				}
				// 同一功能（网页则同一地址）的界面已在同一方向下打开时，关闭新的 Activity
				if ((functionCode == 2049)
						&& (SocialDispatcher.lastFunctionCode == 2049)) {
					// For 2049 the page URLs must also match. Both empty counts as equal, for
					// example a stored "" and a null page_url; otherwise the stored URL must equal
					// the new one ignoring case. In both cases the earlier Activity must still be
					// alive and the orientation unchanged.
					if (((TextUtils.isEmpty(SocialDispatcher.lastPageUrl))
							&& (TextUtils.isEmpty(pageUrl)) || ((!TextUtils
							.isEmpty(SocialDispatcher.lastPageUrl))
							&& (SocialDispatcher.lastPageUrl
									.equalsIgnoreCase(pageUrl))))
							&& (activity != null)
							&& (!activity.isFinishing())
							&& (SocialDispatcher.lastOrientation == orientation)) {
						((Activity) container).finish();
						SocialLog.log("DispatcherSocial", "function code: " + functionCode
								+ "  close same activity.");
						return;
					}
				} else if ((SocialDispatcher.lastFunctionCode == functionCode)
						&& (activity != null)
						&& (!activity.isFinishing())
						&& (SocialDispatcher.lastOrientation == orientation)) {
					((Activity) container).finish();
					SocialLog.log("DispatcherSocial", "function code: " + functionCode
							+ "  close same activity.");
					return;
				}
				// Only a launch that was not closed as a duplicate updates the shared state.
				SocialDispatcher.lastFunctionCode = functionCode;
				if (SocialDispatcher.lastFunctionCode == 2049) {
					SocialDispatcher.lastPageUrl = intent
							.getStringExtra("page_url");
				}
				SocialDispatcher.activityRef = new WeakReference(
						((Activity) container));
				SocialDispatcher.lastOrientation = orientation;
			}
			Modules.UiModule module = null;
			switch (functionCode) {
			case 2091: {
				module = new com.qihoo.gamecenter.sdk.pay.modules.PayFunctionModule();
				break;
			}
			case 2068: {
				module = new WebPanelModule();
				break;
			}
			case 2069: {
				module = new com.qihoo.gamecenter.sdk.support.share3rd.ShareModule();
				break;
			}
			case 2071: {
				module = new com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboModule();
				break;
			}
			case 2072: {
				module = new com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinListModule();
				break;
			}
			// The message page URL is looked up here and written into the intent before the module
			// reads it.
			case 2090: {
				module = new com.qihoo.gamecenter.sdk.support.web.WebPageModule();
				intent.putExtra(
						"page_url",
						com.qihoo.gamecenter.sdk.support.url.UrlProvider
								.getMessagePageUrl((Context) container));
				break;
			}
			// Clears the new-message flag before opening the message page, using the application
			// context for the URL lookup.
			case 2057: {
				com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager.getInstance(
						(Activity) container).setHasNew(false);
				intent.putExtra(
						"page_url",
						com.qihoo.gamecenter.sdk.support.url.UrlProvider
								.getMessagePageUrl(((Activity) container)
										.getApplicationContext()));
				module = new com.qihoo.gamecenter.sdk.support.web.WebPageModule();
				break;
			}
			case 2087: {
				module = new com.qihoo.gamecenter.sdk.suspend.setting.SettingModule();
				break;
			}
			case 2088: {
				module = new com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionModule();
				break;
			}

			case 2049: {
				module = new com.qihoo.gamecenter.sdk.support.web.WebPageModule();
				break;
			}
			case 2059: {
				module = new com.qihoo.gamecenter.sdk.support.web.WebFloatModule();
				break;
			}
			case 2050: {
				module = new WebDialogModule();
				break;
			}
			case 2073: {
				module = new com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailModule();
				break;
			}
			case 2081: {
				module = new com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterModule();
				break;
			}
			case 263: {
				module = new LoginFunctionModule();
				break;
			}
			default: {
				SocialLog.log("DispatcherSocial", "Unrecognizedfunction code: " + functionCode);
				break;
			}
			}
			// An unrecognized code leaves module null, so nothing runs and the container stays
			// open.
			if (module != null) {
				module.run(container, intent);
			}

		}
	}

	/**
	 * Wraps a non-null callback once. An already wrapped callback, or null, comes back unchanged,
	 * which keeps repeated hooks from nesting wrappers.
	 */
	private IDispatcherCallback wrapLoginCallback(Object hostObject,
			Intent intent, int functionCode, IDispatcherCallback callback) {
		IDispatcherCallback result = callback;
		if ((callback != null) && (!(callback instanceof LoginModuleCallback))) {
			result = new LoginModuleCallback(hostObject, intent, functionCode,
					callback);
		}
		return result;
	}

	/**
	 * Replaces the callback registered under the intent's callback_id with a wrapped one under a
	 * new id. If the registry returns nothing for the old id, the intent is left as it is.
	 */
	private void hookLoginCallback(Object hostObject, Intent intent,
			int functionCode) {
		SocialLog.log("DispatcherSocial", "hookCallback4LoginModule Entry!");
		long oldId = intent.getLongExtra("callback_id", 0L);
		IDispatcherCallback callback = CallbackRegistry.remove(oldId);
		if (callback != null) {
			long newId = CallbackRegistry.register(this.wrapLoginCallback(hostObject, intent,
					functionCode, callback));
			intent.putExtra("callback_id", newId);
			SocialLog.log("DispatcherSocial", "orgid = ",
					oldId, "newid = ", newId);
		}

	}

	/**
	 * Reports the pay state and, where the primary or secondary mode setting equals 1, that mode's
	 * state. Each step swallows exceptions so a failed report never blocks the pay launch, and a
	 * null context does nothing.
	 */
	private void clearCachedState(Context context) {
		if (context != null) {
			try {
				EventReporter.report(context, StatKeys.PAY_STATE, null);
			} catch (Exception e) {
			}

			try {
				if (SdkSettings.getPrimaryMode(context) == 1) {
					EventReporter.report(context, StatKeys.PRIMARY_MODE_STATE, null);
				}

				if (SdkSettings.getSecondaryMode(context) == 1) {
					EventReporter.report(context, StatKeys.SECONDARY_MODE_STATE, null);
				}
			} catch (Exception e) {
			}
		}

	}
}
