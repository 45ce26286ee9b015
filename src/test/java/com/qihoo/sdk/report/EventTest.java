/*
 * Checks that events, SDK-reported events and errors reach the local ReportServer, and how
 * JsonBuilder shapes event, log, session and header records. The send test seeds the device's
 * event file with a truncated line. It then records a custom event, an SDK event through
 * EventReporter and an error, waits for the uploads, and finds each record by its key. The build
 * test installs an ABTestAPI whose per-event info puts the event name into the plan id. It reads
 * extension fields back through JsonUtil.getExtString. tearDown clears the static ABTestAPI so it
 * does not carry over into other tests.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.sdk.report.util.JsonBuilder;
import com.qihoo.sdk.report.util.CommonUtil;
import com.qihoo.sdk.report.util.JsonUtil;
import com.qihoo.sdk.report.util.LineFile;
import com.qihoo.sdk.report.util.ReportStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private ReportServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ReportServer();
    }

    @After
    public void tearDown() {
        QHStatAgent.qhABTestAPI = null;
        server.stop();
    }

    /**
     * Returns the first record whose key matches; if none does, it fails the test and shows the
     * whole array, so the failure lists what did arrive.
     */
    private static JSONObject find(JSONArray records, String key) throws Exception {
        for (int i = 0; i < records.length(); i++) {
            if (key.equals(records.getJSONObject(i).optString("key"))) {
                return records.getJSONObject(i);
            }
        }
        throw new AssertionError(key + " not in " + records);
    }

    @Test
    public void eventsAreSentWithTheirSegments() throws Exception {
        // a line cut short by an earlier write is skipped; the rest is sent
        new LineFile(ReportStorage.joinPath(ReportStorage.getReportDir(app), CommonUtil.getDeviceId(app) + "_event"))
                .appendLine("{\"key\":\"cut".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("level", "3");
        QHStatAgent.onEvent(app, "level_up", params);
        Map<String, String> sdkParams = new HashMap<String, String>();
        sdkParams.put("url", "http://x");
        EventReporter.report(null, "sdk_690_okhttp_retry", sdkParams);
        QHStatAgent.onError(app, "broken pipe", "dcsdk");

        // Waits until at least two event records have arrived, counted across all uploads.
        JSONArray events = server.await("event", 2);
        JSONObject levelUp = find(events, "level_up");
        assertEquals("3", levelUp.getJSONObject("seg").getString("level"));
        // A single onEvent call is expected to give an acc of 1.
        assertEquals(1, levelUp.getInt("acc"));
        assertEquals("http://x", find(events, "sdk_690_okhttp_retry").getJSONObject("seg").getString("url"));
        // onError sends its record under the error type with level "error", where the crash
        // handler sends "fatal".
        assertEquals("error", server.await("error", 1).getJSONObject(0).getString("level"));
        // The header object of each upload carries the k field.
        assertTrue(server.uploads.get(0).getJSONObject("header").has("k"));
    }

    @Test
    public void recordsAreBuilt() throws Exception {
        QHStatAgent.qhABTestAPI = new QHStatAgent.ABTestAPI() {
            @Override
            public String getTestInfo(Context context) {
                return null;
            }

            @Override
            public String getTestInfo(Context context, String event) {
                // The plan id is "p" followed by the event name, so for "buy" it reads "pbuy".
                return "{\"testId\":\"t1\",\"planId\":\"p" + event + "\",\"isTest\":true}";
            }
        };
        JSONObject event = JsonBuilder.buildEventJson(app, "buy", "gem", null, 2, "case1", AbTestTag.B, 42L);
        assertEquals("gem", event.getString("label"));
        assertEquals("pbuy", JsonUtil.getExtString(event, "planId", ""));
        // A JSON true for isTest is stored as the string "1" in the event's extension fields.
        assertEquals("1", JsonUtil.getExtString(event, "isTest", ""));
        assertEquals("case1", JsonUtil.getExtString(event, "abt", ""));

        JSONObject log = JsonBuilder.buildLogJson("a b\nc", "fatal", "Main", 7L, "1.0");
        // The stack trace is URL-encoded as form data: the space becomes + and the newline becomes
        // %0A.
        assertEquals("a+b%0Ac", log.getString("stacktrace"));
        assertEquals("1.0", JsonUtil.getExtString(log, "vn", ""));

        JSONObject session = JsonBuilder.buildSessionJson("Main", 1L, 5L, 4L, "l", "c", AbTestTag.A);
        assertEquals(4L, session.getLong("duration"));
        assertEquals("A", JsonUtil.getExtString(session, "ab", ""));
        JSONObject header = JsonBuilder.buildHeaderJson(app, 99L);
        // The header record has type 2 and stores the passed 99 as the string "99" under fs in the
        // nested header's extension fields.
        assertEquals(2, header.getInt("type"));
        assertEquals("99", JsonUtil.getExtString(header.getJSONObject("header"), "fs", ""));
    }
}
