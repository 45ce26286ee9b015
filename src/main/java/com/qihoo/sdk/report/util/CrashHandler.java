/*
 * Handles uncaught exceptions as a single shared instance. The first exception formats its stack
 * trace into a fatal-level JSON log entry with channel, time and version, and sends it with the
 * session id, subject to a daily cap kept in stored preferences. Any exception that arrives while
 * one is being handled is only logged. Every path ends in the finally block, which passes the
 * exception on to defaultHandler when it is set, or else kills the current process.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.qihoo.sdk.report.store.ReportSender;

import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Handler to chain to after reporting; when it is left null, the process is killed instead.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    public Context context;

    private Object crashLog; // 当前程序异常出来的内容

    private long crashTime;

    private String channel;

    private static CrashHandler instance;

    /**
     * Set on the first exception and never cleared here, so at most one report is attempted per
     * process.
     */
    private static volatile boolean handling = false;

    private CrashHandler() {
    }

    /**
     * 同步创建CrashHandler实例
     */
    public static synchronized CrashHandler getInstance() {
        return (instance != null ? instance
                : (instance = new CrashHandler()));

    }

    @Override
    public final void uncaughtException(Thread thread, Throwable thr) {
        if (handling) {
            CommonUtil.logDebug("MyCrashHandler", "re-catched exception", thr);
        } else {
            handling = true;
            CommonUtil.logDebug("qh-threadname", thread.getName());
            try {
                // Falls back to the context held by ReportConfig. With neither context it returns
                // early, but the finally block still hands off or kills the process.
                if (context == null) {
                    context = ReportConfig.getContext();
                    if (context == null) {
                        return;
                    }
                }
                long todayExceptions = 0;
                try {
                    // The counter resets when the stored date is not today. For example, with a
                    // daily maximum of 3, crashes on one day see counts 0, 1 and 2, report, and
                    // store 1, 2 and 3; a fourth crash sees 3 and returns without sending.
                    if (TimeCache.isSameDay(context,
                            TimeCache.TimeKey.TodayExceptionDate.name())) {
                        todayExceptions = ReportPrefs.getLong(context, "TodayException", 0l);
                    } else {
                        ReportPrefs.putValue(context, "TodayException", 0l);
                        TimeCache.TimeKey tk = TimeCache.TimeKey.TodayExceptionDate;
                        TimeCache.setToday(context, tk.name());
                    }

                    if (todayExceptions >= ReportConfig.getMaxDailyExceptions(context)) {
                        return;
                    }
                    ReportPrefs.putValue(context, "TodayException", todayExceptions + 1);
                } catch (Throwable e) {
                    // 检查上传次数出错　继续做他的事情
                }

                try {
                    crashLog = CommonUtil.getStackTraceString(thr);
                    Log.e("Error", crashLog.toString());

                    channel = CommonUtil.getChannel(context);
                    crashTime = System.currentTimeMillis();

                    JSONObject jsonObj = JsonBuilder.buildLogJson(
                            crashLog.toString(), "fatal", channel, crashTime,
                            ReportConfig.getVersionName());
                    CommonUtil.logDebug("QHStatAgent", jsonObj.toString());
                    // Sending is skipped when the formatted trace is empty.
                    if (!crashLog.equals("")) {
                        ReportSender.send(context,
                                DeviceInfo.getSessionId(context), jsonObj);
                        // Waits one second after sending, before the finally block hands off or
                        // ends the process.
                        Thread.sleep(1000);
                    }
                } catch (Throwable e) {
                    CommonUtil.logDebug("Error", "", e);
                }
            } catch (Throwable t) {
            } finally {
                if (defaultHandler != null)
                    defaultHandler.uncaughtException(thread, thr);
                else
                    Process.killProcess(Process.myPid());
            }

        }
    }
}
