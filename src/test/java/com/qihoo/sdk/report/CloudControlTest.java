/*
 * Tests the cloud-control fetch against a local ReportServer whose /su/index.php handler records
 * the query string and replies with a fixed configuration. The update test first queues an event
 * while the server URL is empty, so the event file is left on disk. It then points the URL at the
 * server and checks that one update stores the core version, flag bits, limits and sampling plan,
 * and removes the queued event file. A second update must not reach the server again. The flags
 * test checks ReportFlags bit logic directly.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.gamecenter.sdk.common.http.LocalServer;
import com.qihoo.sdk.report.control.CloudControl;
import com.qihoo.sdk.report.control.ReportFlags;
import com.qihoo.sdk.report.store.ReportSender;
import com.qihoo.sdk.report.util.CommonUtil;
import com.qihoo.sdk.report.util.PrefsCache;
import com.qihoo.sdk.report.util.ReportConfig;
import com.qihoo.sdk.report.util.ReportStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CloudControlTest {
    private ReportServer server;
    private Application app;
    private String query;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ReportServer();
        server.on("/su/index.php", (exchange, body) -> {
            query = exchange.getRequestURI().getQuery();
            // Bits 0 and 12 are set, giving 4097; the test later asserts that both are present and
            // bit 16 is not.
            long flags = (1L << 12) | 1L;
            LocalServer.reply(exchange, 200, "{\"d\":{\"cv\":\"3\",\"c\":{\"a\":\"ck\",\"l\":" + flags
                    + ",\"s\":{\"a\":0,\"ea\":50},\"g\":{\"r\":2,\"t\":48,\"me\":7},\"t\":{\"ev\":5}}}}");
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateFetchesAndStoresTheConfiguration() throws Exception {
        String key = CommonUtil.getDeviceId(app);
        File events = new File(ReportStorage.getReportDir(app), key + "_event");
        // With an empty server URL the send can't reach the server, so the record stays in the
        // key_event file that the update is expected to delete.
        ReportConfig.serverUrl = "";
        ReportSender.send(app, new JSONObject().put("key", "kept"));
        assertTrue(events.exists());
        ReportConfig.serverUrl = server.url("");

        CloudControl.update(app);
        // Only the start of the query is checked: the device id as k, then av=1.0.
        assertTrue(query.startsWith("k=" + key + "&av=1.0&"));
        assertEquals("3", ReportConfig.getCoreVersion(app));
        ReportFlags flags = ReportConfig.getReportFlags(app);
        assertTrue(flags.hasFlag(0) && flags.hasFlag(12));
        assertFalse(flags.hasFlag(16));
        assertFalse(events.exists());
        assertEquals(48, PrefsCache.getLong(app, "TtlHours", 0));
        assertEquals(7, PrefsCache.getLong(app, "MaxEvents", 0));
        assertEquals(2, PrefsCache.getLong(app, "ReportPolicy", 0));
        assertEquals(5, PrefsCache.getLong(app, "TimeLimit_ev", 0));
        assertFalse(ReportConfig.isSamplingSet(app, "activity"));
        assertTrue(ReportConfig.isSamplingSet(app, QHStatAgent.SamplingPlan.A.name()));

        // A second update right after the first must not fetch again, so the handler's hit count
        // stays at one.
        CloudControl.update(app);
        assertEquals(1, server.hits("/su/index.php"));
    }

    @Test
    public void reportFlags() {
        assertTrue(new ReportFlags(-1).hasFlag(40));
        assertFalse(new ReportFlags().hasFlag(0));
        ReportFlags some = new ReportFlags(0b101);
        assertTrue(some.hasFlag(0) && some.hasFlag(2) && !some.hasFlag(1));
        // toString renders the set bits as a binary string with the highest bit first, so 0b101
        // gives "101".
        assertEquals("101", some.toString());
        // Without any update in this test, the app's stored configuration is expected to report
        // bit 17 as set.
        assertTrue(ReportConfig.getReportFlags(app).hasFlag(17));
    }
}
