/*
 * Checks DeviceInfo's session lifecycle against the local ReportServer. The first test starts a
 * session an hour ahead of the clock and records two pauses. A refresh one second after the last
 * pause keeps the session. A refresh 120 seconds after the start replaces it, raises the header's
 * ls count and sends a terminate record with the summed activity time. The second test stores a
 * pause time a minute old and checks that checkLastPauseSession sends the paused session and
 * clears it.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.sdk.report.util.CommonUtil;
import com.qihoo.sdk.report.util.DeviceInfo;
import com.qihoo.sdk.report.util.PrefsHelper;
import com.qihoo.sdk.report.util.ReportHeader;
import com.qihoo.sdk.report.util.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private ReportServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ReportServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sessionIsEndedAndSentAfterItsTimeout() throws Exception {
        long now = System.currentTimeMillis() + 3600000;
        assertTrue(DeviceInfo.refreshSession(app, now));
        String first = DeviceInfo.getSessionId(app);
        // Session ids are 32 characters long.
        assertEquals(32, first.length());
        JSONObject header = ReportHeader.getHeader(app, CommonUtil.getAppKey(app), false);
        long sessions = header.getLong("ls");

        DeviceInfo.recordPause(app, "MainActivity", 5000, now + 1000);
        DeviceInfo.recordPause(app, "MainActivity", 2000, now + 2000);
        // One second after the last pause, refreshSession returns false and the id stays the same.
        assertFalse(DeviceInfo.refreshSession(app, now + 3000));
        assertEquals(first, DeviceInfo.getSessionId(app));

        // 118 seconds after the last pause the session has timed out, so refreshSession returns
        // true and a new id is issued.
        assertTrue(DeviceInfo.refreshSession(app, now + 120000));
        assertNotEquals(first, DeviceInfo.getSessionId(app));
        // header is the object read earlier, so its ls count is expected to rise by one in place.
        assertEquals(sessions + 1, header.getLong("ls"));
        JSONArray sent = server.await("terminate", 1);
        JSONObject ended = sent.getJSONObject(sent.length() - 1);
        assertEquals(first, ended.getString("session"));
        // Activity time is summed per name: 5000 + 2000 = 7000.
        assertEquals(7000, ended.getJSONObject("activity").getLong("MainActivity"));
        // The terminate time is the last pause, now + 2000, not the time of the refresh.
        assertEquals(now + 2000, ended.getLong("terminateTime"));
    }

    @Test
    public void pausedSessionIsSentOnResumeAfterItsTimeout() throws Exception {
        long now = System.currentTimeMillis();
        DeviceInfo.refreshSession(app, now + 7200000);
        Session session = DeviceInfo.getSession(app);
        String id = DeviceInfo.getSessionId(app);
        DeviceInfo.saveSessionTime(app, now);
        // Stores a last-pause time of one minute before now, which checkLastPauseSession is
        // expected to treat as timed out.
        PrefsHelper.putValue(app, "QH_SDK_sessionID", "session_last_onpause_time", now - 60000);

        DeviceInfo.checkLastPauseSession(app, now);
        JSONArray sent = server.await("terminate", 1);
        assertEquals(id, sent.getJSONObject(sent.length() - 1).getString("session"));
        // The sent record keeps the session's creation time.
        assertEquals(session.toJson(false).getLong("createTime"), sent.getJSONObject(sent.length() - 1).getLong("createTime"));
        assertNull(DeviceInfo.getSession(app));
        // Afterwards the session is gone and the stored pause time reads 0.
        assertEquals(0, PrefsHelper.getLong(app, "QH_SDK_sessionID", "session_last_onpause_time"));
    }
}
