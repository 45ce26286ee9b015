/*
 * Fetches the server-side configuration over an HTTP GET, parses its JSON into policy objects and
 * writes their values into ReportConfig and the caches. update is the entry point: isUpdateDue
 * gates it on a stored timestamp, markUpdated records the attempt, httpGet fetches the body, and
 * parse builds a CloudControl. Each section of the response that parse filled in is then applied,
 * and sections that are absent stay null and are skipped. The flags in the response also decide
 * which cached report kinds ReportSender clears, and ReportHeader.refreshHeader runs after every
 * setting is written.
 */
package com.qihoo.sdk.report.control;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.store.ReportSender;
import com.qihoo.sdk.report.util.CommonUtil;
import com.qihoo.sdk.report.util.JsonUtil;
import com.qihoo.sdk.report.util.PrefsCache;
import com.qihoo.sdk.report.util.ReportConfig;
import com.qihoo.sdk.report.util.ReportHeader;
import com.qihoo.sdk.report.util.TimeCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * 后台配置.
 */
public final class CloudControl {

	/**
	 * A policy field stays null when its section is missing from the response or when parsing
	 * stopped before reaching it.
	 */
	private SamplingPolicy samplingPolicy;
	private TimeLimits timeLimits;
	private ReportFlags reportFlags;
	private ReportPolicy reportPolicy;
	private String cloudKey;

	/**
	 * Maps each key of the "t" object to its long value; update passes every entry to
	 * ReportConfig.setTimeLimit unchanged.
	 */
	public static final class TimeLimits {
		HashMap limits;

		public static TimeLimits parse(JSONObject jTimes) {
			TimeLimits timeLimits = new TimeLimits();
			timeLimits.limits = new HashMap();

			Iterator iterator = jTimes.keys();
			while (iterator.hasNext()) {
				String tmKey = (String) iterator.next();
				// A key whose value is not a number is logged and skipped, so one bad entry does
				// not drop the others.
				try {
					timeLimits.limits.put(tmKey, jTimes.getLong(tmKey));
				} catch (Throwable e) {
					CommonUtil.logError("Control", "", e); //$NON-NLS-1$
				}
			}

			return timeLimits;
		}
	}

	/**
	 * Values come from the "g" object, and the trailing comment on a field names its JSON key;
	 * parse fills in a default for each missing key.
	 */
	public static final class ReportPolicy {
		long reportMode; // r
		long sendIntervalSec;
		long batchIntervalSec;
		long retryIntervalSec;
		long backgroundIntervalSec;
		long windowSec;
		long retryTimes; // rt
		long retryPeriod; // rp
		long fallbackFlag; // fb
		long ttlHours; // t
		long payloadMaxBytes; // p
		long batchBytes; // b
		long maxMemoryBytes; // ms
		long sendTimeoutMs; // s
		long maxEvents; // me
		long timeoutSec; // tm
	}

	/**
	 * Sampling values come from the "s" object; update stores eventRateA and eventRateB under the
	 * names of SamplingPlan A and B.
	 */
	public static final class SamplingPolicy {
		long activityRate;
		long eventRateA;
		long eventRateB;
	}

	/**
	 * Builds a CloudControl from the response body, returning one with every field null for an
	 * empty, "e" or "{}" body. The core version is read from d.cv and everything else from d.c. An
	 * exception ends parsing but keeps what was already filled in: if "g" is not an object,
	 * cloudKey, reportFlags and samplingPolicy are set while reportPolicy and timeLimits stay
	 * null.
	 */
	private static CloudControl parse(Context mContext, String jData) {
		CloudControl control = new CloudControl();
		try {
			if (TextUtils.isEmpty(jData) || jData.equalsIgnoreCase("e") || jData.equalsIgnoreCase("{}")) { //$NON-NLS-1$ //$NON-NLS-2$
				return control;
			}
			JSONObject jControl = new JSONObject(jData);
			if (jControl.has("d")) { //$NON-NLS-1$
				JSONObject jDc = jControl.getJSONObject("d"); //$NON-NLS-1$
				if (jDc.has("cv")) {//$NON-NLS-1$
					String cv = jDc.optString("cv", "0");//$NON-NLS-1$//$NON-NLS-2$
					// The stored core version goes back to the server as the cv parameter of the
					// next update request.
					ReportConfig.setCoreVersion(mContext, cv);
				}
				if (jDc.has("c")) { //$NON-NLS-1$
					JSONObject jCloud = jDc.getJSONObject("c"); //$NON-NLS-1$

					control.cloudKey = JsonUtil.getStringOrDefault(jCloud, "a", ""); //$NON-NLS-1$ //$NON-NLS-2$

					// When "l" is absent, the default -1 makes the flags unlimited, so update
					// leaves the report caches alone.
					control.reportFlags = new ReportFlags(JsonUtil.getLongOrDefault(jCloud, "l", Long.valueOf(-1)).longValue());

					if (jCloud.has("s")) { //$NON-NLS-1$
						JSONObject jSample = jCloud.getJSONObject("s"); //$NON-NLS-1$
						SamplingPolicy samplingConf = new SamplingPolicy();

						samplingConf.activityRate = JsonUtil.getLongOrDefault(jSample, "a", Long.valueOf(0));
						samplingConf.eventRateA = JsonUtil.getLongOrDefault(jSample, "ea", Long.valueOf(100));
						samplingConf.eventRateB = JsonUtil.getLongOrDefault(jSample, "eb", Long.valueOf(100));
						control.samplingPolicy = samplingConf;
					}
					if (jCloud.has("g")) {
						JSONObject reportObj = jCloud.getJSONObject("g");
						ReportPolicy reportPolicy = new ReportPolicy();
						reportPolicy.reportMode = JsonUtil.getLongOrDefault(reportObj, "r", Long.valueOf(1));
						reportPolicy.sendIntervalSec = JsonUtil.getLongOrDefault(reportObj, "G2", Long.valueOf(600));
						reportPolicy.batchIntervalSec = JsonUtil.getLongOrDefault(reportObj, "G3", Long.valueOf(300));
						reportPolicy.retryIntervalSec = JsonUtil.getLongOrDefault(reportObj, "G4", Long.valueOf(180));
						// The default is eight hours in seconds: 60*60*8 = 28800.
						reportPolicy.backgroundIntervalSec = JsonUtil.getLongOrDefault(reportObj, "BG", Long.valueOf(60 * 60 * 8));
						reportPolicy.windowSec = JsonUtil.getLongOrDefault(reportObj, "W", Long.valueOf(60));

						reportPolicy.ttlHours = JsonUtil.getLongOrDefault(reportObj, "t", Long.valueOf(24));
						reportPolicy.sendTimeoutMs = JsonUtil.getLongOrDefault(reportObj, "s", Long.valueOf(30000));
						reportPolicy.payloadMaxBytes = JsonUtil.getLongOrDefault(reportObj, "p", Long.valueOf(5 * 1024));
						reportPolicy.batchBytes = JsonUtil.getLongOrDefault(reportObj, "b", Long.valueOf(2 * 1024 * 1024));
						reportPolicy.maxMemoryBytes = JsonUtil.getLongOrDefault(reportObj, "ms", Long.valueOf(50 * 1024 * 1024));
						reportPolicy.retryTimes = JsonUtil.getLongOrDefault(reportObj, "rt", Long.valueOf(1));
						reportPolicy.retryPeriod = JsonUtil.getLongOrDefault(reportObj, "rp", Long.valueOf(1));
						reportPolicy.fallbackFlag = JsonUtil.getLongOrDefault(reportObj, "fb", Long.valueOf(0));
						reportPolicy.maxEvents = JsonUtil.getLongOrDefault(reportObj, "me", Long.valueOf(100));
						reportPolicy.timeoutSec = JsonUtil.getLongOrDefault(reportObj, "tm", Long.valueOf(30));

						control.reportPolicy = reportPolicy;
					}

					if (jCloud.has("t")) {
						JSONObject jTimes = jCloud.getJSONObject("t"); //$NON-NLS-1$
						control.timeLimits = TimeLimits.parse(jTimes);
					}
				}
			}
		} catch (Throwable e) {
			CommonUtil.logError("Control", "", e); //$NON-NLS-1$
		}

		return control;
	}

	/**
	 * Pulls and applies the cloud configuration at most once per update interval. Any exception is
	 * logged and ends the update, and the settings written before it stay in place.
	 */
	public static void update(Context mContext) {
		CommonUtil.logDebug("Control", "云控更新：" + "context: " + mContext); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			if (!isUpdateDue(mContext)) {
				CommonUtil.logDebug("Control", "云控更新不满足间隔 return ");
				return;
			}
			// The timestamp is written before the request, so a failed or empty fetch still waits
			// a full interval before the next try.
			markUpdated(mContext);
			PrefsCache.remove(mContext, "EC_Flag");
			PrefsCache.remove(mContext, "EC_SendFlag");
			String appVersion = CommonUtil.getAppVersion(mContext);

			// The d parameter is whole days since the Unix epoch, from milliseconds divided by
			// 86400000; slv and sv are always sent as 0.0.
			String xmlUrl = String.format(Locale.US, ReportConfig.serverUrl + "/su/index.php?k=%s&av=%s&slv=%s&sv=%s&be=%s&cv=%s&p=%s&os=%d&d=%d", CommonUtil.getDeviceId(mContext), appVersion, "0.0", "0.0", QHConfig.isBetaVersion(mContext) ? "_beta" : "", ReportConfig.getCoreVersion(mContext), mContext.getPackageName(), Build.VERSION.SDK_INT, System.currentTimeMillis() / 86400000); //$NON-NLS-1$ //$NON-NLS-2$
			CommonUtil.logDebug("Control", "request url :" + xmlUrl);
			String jData = httpGet(xmlUrl);
			// A null body, from a non-2xx status or a network error, applies nothing and also
			// skips the header refresh.
			if (jData != null) {
				CommonUtil.logDebug("Control", "response: " + jData); //$NON-NLS-1$ //$NON-NLS-2$
				CloudControl control = parse(mContext, jData);

				if (control.reportPolicy != null) {
					CloudControl.ReportPolicy policy = control.reportPolicy;
					// The report mode is narrowed from long to int for setDefaultReportPolicy.
					QHStatAgent.setDefaultReportPolicy(mContext, (int)policy.reportMode);
					ReportConfig.setBackgroundIntervalSec(mContext, policy.backgroundIntervalSec);
					ReportConfig.setTtlHours(mContext, policy.ttlHours);
					ReportConfig.setRetryTimes(mContext, policy.retryTimes);
					ReportConfig.setSendTimeoutMs(mContext, policy.sendTimeoutMs);
					ReportConfig.setPayloadMaxBytes(mContext, policy.payloadMaxBytes);
					ReportConfig.setBatchBytes(mContext, policy.batchBytes);
					ReportConfig.setMaxMemoryBytes(mContext, policy.maxMemoryBytes);
					ReportConfig.setRetryPeriod(mContext, policy.retryPeriod);
					ReportConfig.setFallbackFlag(mContext, policy.fallbackFlag);
					ReportConfig.setMaxEvents(mContext, policy.maxEvents);
					ReportConfig.setTimeoutSec(mContext, policy.timeoutSec);
				}

				if (control.samplingPolicy != null) {
					ReportConfig.setSamplingValue(mContext, "activity", control.samplingPolicy.activityRate);
					ReportConfig.setSamplingValue(mContext, QHStatAgent.SamplingPlan.A.name(), control.samplingPolicy.eventRateA);
					ReportConfig.setSamplingValue(mContext, QHStatAgent.SamplingPlan.B.name(), control.samplingPolicy.eventRateB);

					// If isSamplingSet reports false for activity after the new values are stored,
					// the cached activity records for this device are cleared.
					if (!ReportConfig.isSamplingSet(mContext, "activity")) {
						ReportSender.clearCache(mContext, CommonUtil.getDeviceId(mContext), "activity");
					}
				}
				// Unlimited flags store nothing and clear nothing. Otherwise the bits are saved,
				// and each report kind whose flag is off has its cache cleared: flag 12 for
				// terminate, 11 for activity, 16 for event and 17 for social.
				if (control.reportFlags != null && !control.reportFlags.unlimited) {
					ReportConfig.setFlagBits(mContext, control.reportFlags.flagBits);
					ReportSender.clearCache(mContext, CommonUtil.getDeviceId(mContext), control.reportFlags);
					if (!control.reportFlags.hasFlag(12)) {
						ReportSender.clearCache(mContext, CommonUtil.getDeviceId(mContext), "terminate");
					}
					if (!control.reportFlags.hasFlag(11)) {
						ReportSender.clearCache(mContext, CommonUtil.getDeviceId(mContext), "activity");
					}
					if (!control.reportFlags.hasFlag(16)) {
						ReportSender.clearCache(mContext, CommonUtil.getDeviceId(mContext), "event");
					}
					if (!control.reportFlags.hasFlag(17)) {
						ReportSender.clearCache(mContext, CommonUtil.getDeviceId(mContext), "social");
					}
				}
				if (control.timeLimits != null) {
					HashMap map = control.timeLimits.limits;
					Set<String> keys = map.keySet();
					for (String key : keys) {
						ReportConfig.setTimeLimit(mContext, key, (Long) map.get(key));
					}
				}
				// Runs after all settings are written so the header reflects the new
				// configuration.
				ReportHeader.refreshHeader(mContext);
				CommonUtil.logDebug("Control", "over");
			}
		} catch (Throwable e) {
			CommonUtil.logError("Control", "", e); //$NON-NLS-1$
		}
	}

	/**
	 * Values under 3600 are taken as hours and turned into seconds, and larger values are used as
	 * seconds, so 8 becomes 28800 while 7200 stays 7200 seconds. The check passes once that many
	 * seconds have passed since the last markUpdated.
	 */
	private static boolean isUpdateDue(Context context) {
		long updateInterval = ReportConfig.getUpdateIntervalHours();
		if (updateInterval < 3600L) { // 小于3600时按小时计
			updateInterval *= 3600L;
		}
		return TimeCache.isIntervalElapsed(context, TimeCache.TimeKey.ControlUpdateTime.name(), updateInterval);
	}

	private static void markUpdated(Context context) {
		TimeCache.markNow(context, TimeCache.TimeKey.ControlUpdateTime.name());
	}

	/**
	 * Returns the body decoded as UTF-8 for a 2xx status, and null for any other status or an
	 * exception. The stream is closed and the connection disconnected whether or not the request
	 * succeeded.
	 */
	private static String httpGet(String urlString) {
		String result = null;
		HttpURLConnection connection = null;
		InputStream stream = null;
		try {
			connection = CommonUtil.openConnection(urlString, "GET", null, "UTF-8"); //$NON-NLS-1$
			int statusCode = connection.getResponseCode();
			if (statusCode >= 200 && statusCode < 300) {
				stream = connection.getInputStream();
				if (stream != null) {
					result = CommonUtil.readStream(stream, "UTF-8"); //$NON-NLS-1$
				}
			}
		} catch (Throwable e) {
			CommonUtil.logError("Control", "readFromPath", e); //$NON-NLS-1$
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Throwable e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
}
