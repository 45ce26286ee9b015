/*
 * Runs a local HTTP server that the tests use as the report endpoint. Each JSON body posted to
 * /upload is kept in uploads, and await polls that list until enough records of a type have
 * arrived. The constructor also points ReportConfig.serverUrl at this server and clears PrefsCache
 * and the header cache. Each test that creates one therefore starts with no cached prefs or
 * headers.
 */
package com.qihoo.sdk.report;

import com.qihoo.gamecenter.sdk.common.http.LocalServer;
import com.qihoo.sdk.report.util.PrefsCache;
import com.qihoo.sdk.report.util.ReportConfig;
import com.qihoo.sdk.report.util.ReportHeader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A report server on 127.0.0.1 that ReportConfig.serverUrl points at: it keeps what is posted to /upload.
 */
public class ReportServer extends LocalServer {
    /**
     * await reads this list while the handler may still be adding bodies, hence a copy-on-write
     * list.
     */
    public final List<JSONObject> uploads = new CopyOnWriteArrayList<JSONObject>();

    public ReportServer() throws Exception {
        on("/upload", (exchange, body) -> {
            uploads.add(new JSONObject(body));
            reply(exchange, 200, "{}");
        });
        ReportConfig.serverUrl = url("");
        PrefsCache.clear();
        ReportHeader.headerCache.clear();
    }

    /** waits for the records of a type to arrive and returns them all */
    public JSONArray await(String type, int count) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds. Each round rebuilds the combined array
        // from every upload received so far.
        for (int i = 0; i < 500; i++) {
            JSONArray all = new JSONArray();
            for (JSONObject upload : uploads) {
                JSONArray records = upload.optJSONArray(type);
                for (int j = 0; records != null && j < records.length(); j++) {
                    all.put(records.get(j));
                }
            }
            // Returns as soon as the count is reached, with every record of the type, so a caller
            // may get more records than it asked for.
            if (all.length() >= count) {
                return all;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + count + " " + type + " records in " + uploads);
    }
}
