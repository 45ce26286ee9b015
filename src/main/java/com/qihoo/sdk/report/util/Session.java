/*
 * Holds one session's timing, per-activity durations and traffic byte counts, and converts it to
 * and from JSON for storage and reporting. Traffic is tracked against a baseline pair:
 * updateTraffic adds the change since the baseline to the totals and then moves the baseline,
 * while snapshotTraffic only moves it. toJson(true), used by toString for storage, includes the
 * baselines and the pause time so a reloaded session keeps counting. toJson(false) leaves them out
 * for sending.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 自定义类,包含session相关的信息.
 */
public final class Session {
	private long createTime;
	private long terminateTime;
	long pauseTime;
	private long downloadBytes;
	private long uploadBytes;
	private long beginDownload;
	private long beginUpload;
	/**
	 * Maps each activity name to its accumulated duration as a Long.
	 */
	HashMap activityMap;
	String sessionId;

	public Session(Context context, long currentTime) {
		activityMap = new HashMap();
		reset(context, currentTime);
	}

	/**
	 * Calls reset with the stored createTime first, so the map and traffic baseline exist, then
	 * overwrites the fields from JSON. A missing pauseTime falls back to createTime. Parsing stops
	 * at the first error and keeps the fields read before it.
	 */
	public Session(Context context, String sessionJson) {
		try {
			JSONObject jObject = new JSONObject(sessionJson);
			createTime = jObject.getLong("createTime"); //$NON-NLS-1$
			reset(context, createTime);
			sessionId = jObject.getString("session"); //$NON-NLS-1$

			terminateTime = jObject.getLong("terminateTime"); //$NON-NLS-1$ //$NON-NLS-2$
			if (jObject.has("pauseTime")) {
				pauseTime = jObject.getLong("pauseTime");//$NON-NLS-1$
			} else {
				pauseTime = createTime;
			}
			if (jObject.has("dntr")) {//$NON-NLS-1$
				downloadBytes = jObject.getLong("dntr"); //$NON-NLS-1$
			}
			if (jObject.has("uptr")) {//$NON-NLS-1$
				uploadBytes = jObject.getLong("uptr"); //$NON-NLS-1$
			}
			if (jObject.has("beginDntr")) {//$NON-NLS-1$
				beginDownload = jObject.getLong("beginDntr"); //$NON-NLS-1$
			}
			if (jObject.has("beginUptr")) {//$NON-NLS-1$
				beginUpload = jObject.getLong("beginUptr"); //$NON-NLS-1$
			}
			JSONObject jActivity = jObject.getJSONObject("activity"); //$NON-NLS-1$
			Iterator iterator = jActivity.keys();

			while (iterator.hasNext()) {
				String name = (String) iterator.next();
				activityMap.put(name, jActivity.getLong(name));
			}
		} catch (Throwable e) {
			CommonUtil.logError("Term", "", e); //$NON-NLS-1$
		}
	}

	/**
	 * Clears activities and totals, then takes the current traffic counters as the baseline; the
	 * dn and up entries are unboxed, so both must be present in the map.
	 */
	private void reset(Context context, long currentTime) {
		if (activityMap == null) {
			activityMap = new HashMap();
		} else {
			activityMap.clear();
		}
		downloadBytes = 0;
		uploadBytes = 0;
		createTime = currentTime;
		pauseTime = currentTime;
		HashMap trafficMap = CommonUtil.getTrafficMap(context);
		beginDownload = (Long) trafficMap.get("dn"); //$NON-NLS-1$
		beginUpload = (Long) trafficMap.get("up"); //$NON-NLS-1$
	}

	public final void snapshotTraffic(Context context) {
		HashMap trafficMap = CommonUtil.getTrafficMap(context);
		beginDownload = (Long) trafficMap.get("dn"); //$NON-NLS-1$
		beginUpload = (Long) trafficMap.get("up"); //$NON-NLS-1$
	}

	final void updateTraffic(Context context) {
		HashMap trafficMap = CommonUtil.getTrafficMap(context);
		long downloadEndTM = (Long) trafficMap.get("dn"); //$NON-NLS-1$
		long uploadEndTM = (Long) trafficMap.get("up"); //$NON-NLS-1$
		long downdiff = downloadEndTM - beginDownload;
		long update = uploadEndTM - beginUpload;
		// A counter lower than its baseline adds nothing. With a baseline of 1000, a counter of
		// 800 leaves the total unchanged, while a counter of 1500 adds 500.
		if (downdiff < 0 || update < 0) {
			snapshotTraffic(context); // 当流量服务出现异常时进行流量初始化
		} else {
			downloadBytes += (downloadEndTM - beginDownload);
			uploadBytes += (uploadEndTM - beginUpload);
		}
		// The baseline moves to the counters read at the start of this call on both branches.
		beginDownload = downloadEndTM; // 每次updateTraffic都进行流量mark动作
		beginUpload = uploadEndTM;
	}

	/**
	 * Uses the last pause time when it is above 0, and otherwise currentTime. reset sets pauseTime
	 * to the creation time, so currentTime is used only when that is 0 or less.
	 */
	public final void terminate(Context context, long currentTime) {
		if (pauseTime > 0) {
			terminateTime = pauseTime;
		} else {
			terminateTime = currentTime;
		}
		updateTraffic(context);
	}

	public final JSONObject toJson(boolean writeAll) {
		JSONObject jsonActivity = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		Iterator iterator = activityMap.keySet().iterator();
		try {
			while (iterator.hasNext()) {
				String activityName = (String) iterator.next();
				jsonActivity.put(activityName, activityMap.get(activityName));
			}
			jsonObject.put("session", sessionId); //$NON-NLS-1$
			jsonObject.put("dntr", downloadBytes); //$NON-NLS-1$
			jsonObject.put("uptr", uploadBytes); //$NON-NLS-1$
			if (writeAll) {
				jsonObject.put("beginDntr", beginDownload);
				jsonObject.put("beginUptr", beginUpload);
				jsonObject.put("pauseTime", pauseTime);
			}
			jsonObject.put("createTime", createTime); //$NON-NLS-1$
			jsonObject.put("terminateTime", terminateTime); //$NON-NLS-1$ //$NON-NLS-2$
			jsonObject.put("activity", jsonActivity); //$NON-NLS-1$
		} catch (Throwable e) {
			CommonUtil.logError("Term", "", e); //$NON-NLS-1$
		}
		return jsonObject;
	}

	@Override
	public final String toString() {
		JSONObject jSession = toJson(true);
		return jSession.toString();
	}
}
