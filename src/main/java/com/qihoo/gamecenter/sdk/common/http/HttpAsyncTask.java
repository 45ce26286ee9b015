/*
 * Base AsyncTask for SDK API calls. Subclasses supply the POST URL and params or the GET URL, plus
 * a content parser. doInBackground runs the request through OkHttpExecuter and returns the raw
 * JSON text. onPostExecute, on the main thread, parses it, shows any top-level error, and hands
 * the parsed content to the ResultCallback at most once. Certain content error codes instead open
 * a container activity and clear cookies, and cancelling drops the callback so nothing is
 * delivered.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.cookie.CookieManager;
import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpAsyncTask extends AsyncTask<String, Integer, String> {

	public interface ResultCallback {
		void onResult(int code, String msg, Object ret);
	}

	protected String extraParam = null;
	private ResultCallback callback;
	/**
	 * getContext reads through this weak reference, while the strong context field below feeds the
	 * executer and the error redirect.
	 */
	private WeakReference contextRef;
	private boolean usesMapParams;
	private Context context;

	public HttpAsyncTask(Context context, ResultCallback callback, boolean usesMapParams) {
		contextRef = new WeakReference(context);
		this.callback = callback;
		this.usesMapParams = usesMapParams;
		this.context = context;
	}

	private Context getContext() {
		return (contextRef != null ? (Context) contextRef.get() : null);
	}

	@Override
	protected String doInBackground(String... params) {
		OkHttpExecuter httpExecuter = new OkHttpExecuter(this.context);
		Context context = getContext();
		if (context != null) {
			// usesMapParams chooses POST with getUrl and buildParams; otherwise a GET goes to a
			// URL built from params.
			if (usesMapParams) {

				LogUtils.error("HttpAsyncTask", "doInBackground......");

				String url = getUrl();
				// A null params array or an empty URL falls through to the synthetic error JSON
				// below.
				if (!TextUtils.isEmpty(url) && params != null) {
					return httpExecuter.post(url, buildParams(context, params), extraParam);
				}
			} else {
				String url = buildUrl(context, params);
				if (!TextUtils.isEmpty(url)) {
					return httpExecuter.get(url, extraParam);
				}
			}
		}

		// Has the same shape as a server reply with error_code 1, so onPostExecute reports it like
		// any other failure; null is returned only if building it throws.
		try {
			return (new JSONObject()).put("error_code", 1).put("error_msg", "Context or URL or Post Params ERROR")
					.toString();
		} catch (JSONException e) {

			LogUtils.error("HttpAsyncTask", e.toString());
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		LogUtils.debug("HttpAsyncTask", "onCancelled=");
		callback = null;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {

		LogUtils.debug("HttpAsyncTask", "onPostExecute=", result);

		final boolean canceled = isCancelled(); // 是否为手动取消
		try {
			if (!canceled) { // 手动取消时不作处理
				JSONObject root = new JSONObject(result);
				final int errno = root.getInt("error_code");
				final String errmsg = root.optString("error_msg");

				showError(getContext(), errno, errmsg);

				JSONObject content = root.optJSONObject("content"); // 返回结果
				if (content != null) {
					// Collapses the two code families to one value each: the first pair becomes
					// 4010201 and the other four become 4009911, which is sent as the action_code
					// extra.
					int error_code = content.optInt("error_code", -1);
					if (error_code == 4010201 || error_code == 4010202
							|| error_code == 4009911 || error_code == 4009912 ||
							error_code == 4009914 || error_code == 4009913
					) { // 如果登录异常

						if (error_code == 4010201 || error_code == 4010202) {
							error_code = 4010201;
						} else if (error_code == 4009911 || error_code == 4009912 || error_code == 4009914 || error_code == 4009913) {
							error_code = 4009911;
						}
						// The redirect fires only when the context is an Activity. Cookies are
						// cleared and the callback is skipped either way.
						if (context instanceof Activity) {
							Intent it = new Intent();
							it.putExtra("action_code", error_code);
							it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							it.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
							context.startActivity(it);
						}
						LogUtils.debug("logout_from_apk", "接受到异常退出登录网络返回");
						CookieManager.clearCookies(context);
						return;
					}
					notifyCallback(errno, errmsg, parseContent(content));
				} else {
					notifyCallback(errno, errmsg, null);
				}
			}
		} catch (Throwable tr) {
			// Any failure here, such as a missing or non-integer error_code, is reported once as
			// code 1.
			LogUtils.error("HttpAsyncTask", tr.toString());
			notifyCallback(1, "JSON PARSE ERROR!!!", null);
		}
	}

	/**
	 * Clears the callback after the first call, so later calls do nothing.
	 */
	private void notifyCallback(int errno, String errmsg, Object content) {
		if (callback != null) {
			callback.onResult(errno, errmsg, content);
			callback = null;
		}
	}

	private void showError(final Context context, final int errno, final String errmsg) {
		// Shows only while a context is still reachable, the code is non-zero and there is a
		// message.
		if (context != null && errno != 0 && !TextUtils.isEmpty(errmsg)) {
			SystemUtils.showErrorMessage(context, errno, errmsg, false);
		}
	}

	protected boolean needsSignature() {
		return false;
	}

	abstract protected String getUrl();

	abstract protected String buildUrl(Context context, String... params);

	abstract protected Map buildParams(Context context, String... params);

	abstract protected Object parseContent(final JSONObject data);

	protected String getArg(int index, String... params) {
		// Returns null instead of throwing for a null array or an index outside 0..length-1; for
		// example, index 2 of a two-element array gives null.
		return (params != null && params.length > index && index >= 0 ? params[index] : null);
	}

}
