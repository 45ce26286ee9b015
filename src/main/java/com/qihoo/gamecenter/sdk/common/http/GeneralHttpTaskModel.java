/*
 * Synchronous HTTP request model. execute checks the context and URL, merges device and app fields
 * from SystemUtils with the caller's parameters, and performs a GET through HttpUtils on the
 * calling thread. It passes the result to the ModelCallback before returning it. The enabled flag
 * is forwarded to HttpUtils.get on every call. A missing context or URL is logged and then thrown
 * as an undeclared checked Exception.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.model.task.ModelCallback;
import com.qihoo.gamecenter.sdk.common.model.task.ModelResult;
import com.qihoo.gamecenter.sdk.common.model.task.ModelTask;
import com.qihoo.gamecenter.sdk.common.util.LogUtils;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;

import java.util.HashMap;
import java.util.Set;

public class GeneralHttpTaskModel extends ModelTask {

	private static String TAG = "GeneralHttpTaskModel";


	protected Context context = null;
	protected ModelCallback callback = null;
	protected ModelRequestTask task = null;

	/**
	 * Forwarded as the last argument of HttpUtils.get; it defaults to true.
	 */
	protected boolean enabled = true;

	public GeneralHttpTaskModel(Context context, ModelCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 执行任务
	 */
	public ModelResult execute(String url, HashMap params, String channel) {
		if (context == null) {
			Exception ee = new Exception("context can not be empty,pls check again.");
			LogUtils.error(TAG, ee);
			// sneakyThrow never returns; writing throw before it lets this branch end without a
			// return value.
			throw sneakyThrow(ee);
		} else if (TextUtils.isEmpty(url)) {
			Exception ee = new Exception("http url can not be empty,pls check again.");
			LogUtils.error(TAG, ee);
			throw sneakyThrow(ee);
		} else {
			LogUtils.debug(TAG, "URL:" + url);
			// Caller params are merged after the common ones, so a caller key such as channel
			// overrides the value from SystemUtils.
			params = buildParams(params);
			// The channel argument reaches HttpUtils separately from the channel entry inside the
			// parameter map.
			ModelResult why = HttpUtils.get(context, url, params, channel, enabled);
			onResult(why);
			return why;
		}
	}

	/**
	 * Returns null when context is null. Otherwise it returns a fresh map of common fields
	 * overlaid with params. When LogUtils reports debug mode, each entry is logged with its value
	 * cast to String.
	 */
	private HashMap buildParams(HashMap params) {
		HashMap map = null;
		if (context != null) {
			map = buildCommonParams(context);
			if (params != null && params.size() > 0) {
				map.putAll(params);
			}
			if (LogUtils.isDebug()) {
				String val = "";
				if (map == null) {
					LogUtils.debug(TAG, "map object is null. ");
				} else {
					Set<String> keys = map.keySet();
					for (String key : keys) {
						if (!TextUtils.isEmpty(key)) {
							val = (String) map.get(key);
						}
						LogUtils.debug(TAG, "[key:" + key + ",  val:" + val + "] ");
					}
				}
			}
		}

		return map;
	}

	/**
	 * Protected so subclasses can change the common fields. The m1 and m2 lookups share one try,
	 * so a Throwable from the first skips the second, while the remaining fields are still added.
	 */
	protected HashMap buildCommonParams(Context context) {

		HashMap map = null;
		if (context != null) {
			map = new HashMap();
			{
				try {
					{
						map.put("m1", SystemUtils.getM1(context));
						LogUtils.debug(TAG, "m1 = " + SystemUtils.getM1(context));
					}
					{
						map.put("m2", SystemUtils.getM2(context));
						LogUtils.debug(TAG, "m2 = " + SystemUtils.getM2(context));
					}
				} catch (Throwable e) {
					LogUtils.error(TAG, e);
				}
			}
			{
				// 网络类型
				map.put("nt", ""
						+ SystemUtils.getNetworkType(context));
				LogUtils.debug(TAG, "nt = " + SystemUtils.getNetworkType(context));
			}
			{
				map.put("appkey", SystemUtils.getAppKey(context));
				LogUtils.debug(TAG, "appkey = " + SystemUtils.getAppKey(context));
			}
			{
				// SDK 版本
				map.put("sdkver", "" + SystemUtils.getSdkVersion());
			}
			{
				// 系统包名
				map.put("pname", context.getPackageName());
			}
			{
				// 系统版本号
				map.put("os", android.os.Build.VERSION.RELEASE);
			}
			{
				// 设备型号
				map.put("model", android.os.Build.MODEL);
			}
			{
				// 渠道号
				map.put("channel", SystemUtils.getChannel(this.context));
				LogUtils.debug(TAG, "channel = " + SystemUtils.getChannel(this.context));
			}
		}

		return map;
	}

	@Override
	public void onResult(ModelResult result) {
		// The log line runs whether or not a callback is set; a null result is logged with a fixed
		// message instead of being dereferenced.
		if (this.callback != null) {
			this.callback.onResult(result);
		}
		LogUtils.debug(TAG, "mCallback is null:", callback == null, "  result:",result == null ? " Invalid result error,OkHttpResult is null object." : result.message);
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because T is erased, the cast does nothing at run time and the original exception object
		// propagates unchanged.
		throw (T) thrown;
	}
}
