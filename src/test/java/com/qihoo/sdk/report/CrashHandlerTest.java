/*
 * Drives CrashHandler's uncaught-exception path directly, with the daily cap lowered to one. The
 * handler's context and default handler are replaced, so a crash neither ends the test nor goes
 * unseen. Every crash must still be passed on to the default handler. Only the first crash within
 * the cap is counted in TodayException and uploaded as a fatal error record.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.sdk.report.util.CrashHandler;
import com.qihoo.sdk.report.util.ReportConfig;
import com.qihoo.sdk.report.util.ReportPrefs;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private ReportServer server;
    private Application app;
    private final List<Throwable> passedOn = new ArrayList<Throwable>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ReportServer();
        // Lowered to one so that the second crash exceeds the cap; tearDown restores it to 10.
        ReportConfig.maxDailyExceptions = 1;
        CrashHandler.getInstance().context = app;
        // Collects every throwable the handler passes on, in place of the platform's handler.
        CrashHandler.getInstance().defaultHandler = (thread, error) -> passedOn.add(error);
    }

    @After
    public void tearDown() {
        ReportConfig.maxDailyExceptions = 10;
        server.stop();
    }

    private void crash(String message) {
        // The static handling flag is cleared by reflection before each call, so that each crash
        // starts from the same state.
        ReflectionHelpers.setStaticField(CrashHandler.class, "handling", false);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException(message));
    }

    @Test
    public void crashIsRecordedAndSentWithinTheDailyCap() throws Exception {
        crash("zombie overflow");
        JSONArray sent = server.await("error", 1);
        assertEquals("fatal", sent.getJSONObject(0).getString("level"));
        // The stack trace arrives URL-encoded, so it is decoded before matching.
        assertTrue(URLDecoder.decode(sent.getJSONObject(0).getString("stacktrace"), "utf-8")
                .contains("IllegalStateException: zombie overflow"));
        assertEquals(1L, (long) ReportPrefs.getLong(app, "TodayException", 0L));

        crash("second crash");
        assertEquals(2, passedOn.size());
        assertEquals(1L, (long) ReportPrefs.getLong(app, "TodayException", 0L));
        // Gives an upload of the second crash, if one were made, time to arrive before the record
        // count is checked.
        Thread.sleep(300);
        assertEquals(1, server.await("error", 1).length());
    }
}
