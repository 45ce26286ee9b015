/*
 * Manages the current analytics session kept in the QH_SDK_sessionID preferences: the session
 * JSON, its id, the time it was saved and the session counters. refreshSession ends a session that
 * has gone longer than the continue interval, sends it when flag 12 is set, and stores a new one.
 * recordPause adds activity durations and traffic to the stored session, and checkLastPauseSession
 * runs the same expiry check on a background task when the app resumes. getSessionId, getSession
 * and refreshSession share a one-permit semaphore around their access to the stored session.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.AsyncTask2;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.concurrent.TaskExecutor;
import com.qihoo.sdk.report.store.ReportSender;
import com.qihoo.sdk.report.network.NetState;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * 会话管理.
 * 
 */
public final class DeviceInfo {

	/**
	 * With a single permit it acts as a non-reentrant lock, so a thread that holds it must not
	 * call getSession or getSessionId or it blocks on itself.
	 */
	private static Semaphore lock = new Semaphore(1);

	/**
	 * Returns the stored session id, or an empty string when none is stored or reading fails. An
	 * error is reported through onError only when CommonUtil.hasFlag reports bit 2 of the log
	 * level.
	 */
	public static String getSessionId(Context mContext) {
		try {
			lock.acquireUninterruptibly();
			String sessionid = PrefsHelper.getString(mContext, "QH_SDK_sessionID", "session_id");
			return sessionid != null ? sessionid : "";

		} catch (Throwable e) {
			if (CommonUtil.hasFlag(ReportConfig.getLogLevel(), 2)) {
				QHStatAgent.onError(mContext, CommonUtil.getStackTraceString(e), "dcsdk");
			}
			CommonUtil.logError("Session", "", e); //$NON-NLS-1$
		} finally {
			if (lock.availablePermits() == 0) {
				lock.release();
			}
		}
		return "";
	}

	/**
	 * Adds duration to the total for id: a stored 5000 plus a duration of 2000 gives 7000. It also
	 * records nowtime as the pause time, adds the traffic since the last mark and writes the
	 * session back. Does nothing when no session is stored.
	 */
	public static void recordPause(Context mContext, String id, long duration, long nowtime) {
		Session session = getSession(mContext);
		if (session != null) {
			session.pauseTime = nowtime;
			if (session.activityMap.containsKey(id)) {
				long temp = ((Long) session.activityMap.get(id)) + duration;
				session.activityMap.put(id, temp);
			} else {
				session.activityMap.put(id, duration);
			}
			session.updateTraffic(mContext);

			// update session info
			PrefsHelper.putValue(mContext, "QH_SDK_sessionID", "session_json", session.toString());
			CommonUtil.logDebug("Session", "onPause" + session.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Rebuilds a Session from the stored JSON; returns null when none is stored or on any error.
	 */
	public static Session getSession(Context mContext) {

		try {
			lock.acquireUninterruptibly();
			String sessionjson = PrefsHelper.getString(mContext, "QH_SDK_sessionID", "session_json");
			if (sessionjson == null) {
				return null;
			}
			return new Session(mContext, sessionjson);

		} catch (Throwable e) {
			if (CommonUtil.hasFlag(ReportConfig.getLogLevel(), 2)) {
				QHStatAgent.onError(mContext, CommonUtil.getStackTraceString(e), "dcsdk");
			}
			CommonUtil.logError("Session", "", e); //$NON-NLS-1$
			return null;
		} finally {
			if (lock.availablePermits() == 0) {
				lock.release();
			}
		}
	}

	/**
	 * 检查是否生成Session.
	 * 
	 * @return 返回True表示产生了新Session.
	 */
	public static boolean refreshSession(Context mContext, long currentTime) {
		// Elapsed time is measured from the last saved session time. With a 30000 ms interval, a
		// save at 60000 and currentTime at 100000 gives 40000, which is over the interval, so a
		// new session starts.
		final long lastSessionTime = PrefsHelper.getLong(mContext, "QH_SDK_sessionID", "session_save_time");
		final long time = currentTime - lastSessionTime;
		final long interval = ReportConfig.getSessionContinueMillis(mContext);
		CommonUtil.logDebug("Session", "上次会话时间为" + lastSessionTime + ",已经过" + time + "-" + interval); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (time > interval) {// 超时重新生成
			try {
				// The old session is loaded before the lock is taken, because getSession acquires
				// the same one-permit semaphore and would block if called while it is held.
				Session session = getSession(mContext);

				lock.acquireUninterruptibly();
				// Checked again under the lock: if another thread saved a newer session time in
				// the meantime, no second session is created.
				if (currentTime - PrefsHelper.getLong(mContext, "QH_SDK_sessionID", "session_save_time") <= interval) {
					return false; // 另一线程已生成新Session
				}
				CommonUtil.logDebug("Session", "Session已超时" + time + "毫秒，生成新Session，SessionContinueMillis=" + interval); //$NON-NLS-1$ //$NON-NLS-2$
				if (session != null && !TextUtils.isEmpty(session.sessionId)) {
					session.terminate(mContext, currentTime);
					// The ended session is sent only when report flag 12 is set, but it is
					// terminated either way.
					if (ReportConfig.getReportFlags(mContext).hasFlag(12)) {// 判断是否允许上传
						CommonUtil.logDebug("Session", session.toJson(false).toString());

						ReportSender.send(mContext, session.toJson(false));
						if (CommonUtil.isFlagEnabled(mContext)) {
							CommonUtil.saveFlag(mContext, true);// 把session生产标记存入缓存
						} else {
							CommonUtil.logDebug("Session", session.toString());
						}
					}
				}
				// 生成新Session
				CommonUtil.logDebug("Session", "generateSeesion: currentTime: " + currentTime); //$NON-NLS-1$ //$NON-NLS-2$
				String deviceId = CommonUtil.getDeviceId(mContext);
				String channel = CommonUtil.getChannel(mContext);
				Session newSession = new Session(mContext, currentTime);
				// The id is the MD5 of the device id, the channel and the creation time joined
				// together.
				String sessionId = newSession.sessionId = Md5Utility.md5(deviceId + channel + currentTime);
				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put("session_json", newSession.toString()); //$NON-NLS-1$
				values.put("session_id", sessionId); //$NON-NLS-1$
				// The JSON and the id are written in one putValues call so they are stored
				// together.
				PrefsHelper.putValues(mContext, "QH_SDK_sessionID", values); //$NON-NLS-1$
				saveSessionTime(mContext, currentTime);

				// Errors in the counters are swallowed; the new session is already saved, so true
				// is still returned.
				try {
					NetState.newSession = true;
					long totalSession = PrefsHelper.getLong(mContext, "QH_SDK_sessionID", "TotalSession");
					long todaySession = PrefsHelper.getLong(mContext, "QH_SDK_sessionID", "TodaySession");
					totalSession++;
					// The first session on a new calendar day resets TodaySession to 1 and records
					// the day; later sessions that day increment it.
					if (!TimeCache.isSameDay(mContext, TimeCache.TimeKey.TodayNumber.name())) {
						todaySession = 1;
						TimeCache.setToday(mContext, TimeCache.TimeKey.TodayNumber.name());
					} else {
						todaySession++;
					}
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("TotalSession", totalSession); //$NON-NLS-1$
					params.put("TodaySession", todaySession); //$NON-NLS-1$

					PrefsHelper.putValues(mContext, "QH_SDK_sessionID", params); //$NON-NLS-1$
					ReportHeader.putHeaderValue(mContext, CommonUtil.getAppKey(mContext), "ls",
							totalSession);
					ReportHeader.putHeaderValue(mContext, CommonUtil.getAppKey(mContext), "ts",
							todaySession);
				} catch (Throwable e) {
				}
				return true;
			} catch (Throwable e) {
				if (CommonUtil.hasFlag(ReportConfig.getLogLevel(), 2)) {
					QHStatAgent.onError(mContext, CommonUtil.getStackTraceString(e), "dcsdk");
				}
				CommonUtil.logError("Session", "", e); //$NON-NLS-1$
			} finally {
				if (lock.availablePermits() == 0) {
					lock.release();
				}
			}
		} else if (time > 10000) {// 10秒钟重新记录下流量
			// When the time is inside the interval but more than 10 seconds after the last save,
			// only a traffic snapshot is taken on the loaded session. No new session is created
			// and false is returned.
			CommonUtil.logDebug("Session", "Session已重新记录当前流量，time=" + time); //$NON-NLS-1$ //$NON-NLS-2$
			Session session = getSession(mContext);
			if (session != null && !TextUtils.isEmpty(session.sessionId)) {
				session.snapshotTraffic(mContext);
			}
		}
		return false;
	}

	/**
	 * 记录session保存时间
	 * 
	 * @param context
	 * @param time
	 *            Session生成的时间
	 */
	public static void saveSessionTime(Context context, long time) {
		CommonUtil.logDebug("Session", "saveSessionTime: currentTime: " + time); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			PrefsHelper.putValue(context, "QH_SDK_sessionID", "session_save_time", time); //$NON-NLS-1$ //$NON-NLS-2$
			CommonUtil.logDebug("Session", "更新会话时间为" + time); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Throwable e) {
			CommonUtil.logError("Session", "", e); //$NON-NLS-1$
		}
	}

	/**
	 * 检查生命周期内onPause的Session是否符合发送条件并发送
	 * 
	 * @param context
	 * @param resumeTime
	 *            onResume方法传输的resumeTime
	 */
	public static void checkLastPauseSession(final Context context, final long resumeTime) {
		CommonUtil.logDebug("Session", "checkLastOnPauseSession: resumeTime: " + resumeTime); //$NON-NLS-1$ //$NON-NLS-2$

		// The task runs on TaskExecutor.executor, so the caller returns before the check finishes.
		AsyncTask2 task = new AsyncTask2(true) {

			@Override
			public final void runTask() {
				try {
					// Makes sure ReportSender and NetState are initialized before a session might
					// be sent.
					if (!ReportSender.isReady()) {
						ReportSender.init(context);
					}

					if (!NetState.isReady()) {
						NetState.init(context);
					}

					long lastOnPauseTime = PrefsHelper.getLong(context, "QH_SDK_sessionID", "session_last_onpause_time"); //$NON-NLS-1$ //$NON-NLS-2$
					CommonUtil.logDebug("CommonUtil", "lastOnPauseTime的值：---> " + lastOnPauseTime); //$NON-NLS-1$ //$NON-NLS-2$
					// A value of 0 or less means no pause is pending. The gap is measured with the
					// current clock, not resumeTime, but terminate still receives resumeTime.
					if (lastOnPauseTime > 0) {
						long newResumeTime = System.currentTimeMillis();
						long timeBetweenPauseAndResume = newResumeTime - lastOnPauseTime;
						long interval = ReportConfig.getSessionContinueMillis(context);
						if (timeBetweenPauseAndResume > interval) {
							Session session = DeviceInfo.getSession(context);
							if (session != null && !TextUtils.isEmpty(session.sessionId)) {
								session.terminate(context, resumeTime);
								// 0代表无待终止session
								PrefsHelper.putValue(context, "QH_SDK_sessionID", "session_last_onpause_time", 0L); //$NON-NLS-1$ //$NON-NLS-2$
								if (ReportConfig.getReportFlags(context).hasFlag(12)) {// 判断使用需要上传
									CommonUtil.logDebug("Session", session.toJson(false).toString()); //$NON-NLS-1$
									ReportSender.send(context, session.toJson(false));
									if (CommonUtil.isFlagEnabled(context)) {
										CommonUtil.saveFlag(context, true);
									} else {
										CommonUtil.saveFlag(context, false);
										CommonUtil.logDebug("Session", session.toString()); //$NON-NLS-1$
									}
								}
								// The stored session JSON is overwritten with null after the
								// check, whether or not flag 12 allowed the send.
								PrefsHelper.putValue(context, "QH_SDK_sessionID", "session_json", null); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
				} catch (Throwable e) {
					CommonUtil.logWarn("Session", "checkLastOnPauseSession"); //$NON-NLS-1$
				}
			}
		};
		TaskExecutor.executor.execute(task);

	}
}
