/*
 * Sends real requests through HttpUtils and GeneralHttpTaskModel to a LocalServer whose /api
 * handler records each raw query and replies with whether its sign checks out and the body it
 * received. The tests check that GET requests, with or without encryption, carry a valid sign and
 * the client fields. They check that POST puts the sign and headers into the form body, and that
 * the asynchronous path reports start before result. They also check that the general task adds
 * the package name, the m2 value, the SDK version and the network type. Results come back wrapped:
 * content parses the message as an envelope whose error_code must be 0 and whose content is the
 * server's JSON.
 */
package com.qihoo.gamecenter.sdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.model.task.ModelCallback;
import com.qihoo.gamecenter.sdk.common.model.task.ModelResult;
import com.qihoo.gamecenter.sdk.common.net.request.Callback;
import com.qihoo.gamecenter.sdk.common.net.request.HttpResponse;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private LocalServer server;
    private Application app;
    /**
     * Raw queries in arrival order; each test reads the first.
     */
    private final List<String> queries = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalServer().on("/api", (exchange, body) -> {
            String query = exchange.getRequestURI().getRawQuery();
            queries.add(query);
            LocalServer.reply(exchange, 200, new JSONObject().put("signed", signIsValid(query)).put("body", body).toString());
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server's check: sign is the md5 of the other parameters sorted by name. */
    private static boolean signIsValid(String query) {
        // Prefixing a dummy host lets Uri parse the raw query.
        Uri uri = Uri.parse("http://x/?" + query);
        TreeMap<String, String> params = new TreeMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("sign")) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Uri.encode turns a space into %20, the same form the client puts in its request URL.
            joined.append(joined.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
        }
        String sign = uri.getQueryParameter("sign");
        return sign == null || OkHttpExecuter.md5(joined.toString()).equals(sign);
    }

    private static JSONObject content(ModelResult result) throws Exception {
        JSONObject envelope = new JSONObject(result.message);
        assertEquals(0, envelope.getInt("error_code"));
        return envelope.getJSONObject("content");
    }

    @Test
    public void signedGetWithAndWithoutEncryptionReturnsTheServersContent() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "zombie king");
        HttpResponse encrypted = HttpUtils.get(app, server.url("/api"), params, null, true);
        assertTrue(content(encrypted).getBoolean("signed"));
        // The request URL keeps the space encoded as %20.
        assertTrue(encrypted.requestUrl.contains("name=zombie%20king"));
        // The client adds clienttype=SDK and a nonce to the query by itself.
        assertTrue(queries.get(0).contains("clienttype=SDK") && queries.get(0).contains("nonce="));

        assertTrue(content(HttpUtils.get(app, server.url("/api"), params, null, false)).getBoolean("signed"));
        // A null URL gives a null response rather than an exception.
        assertNull(HttpUtils.get(app, null, params, null, true));
    }

    @Test
    public void signedPostSendsTheSignInTheBody() throws Exception {
        Map<String, String> body = new HashMap<String, String>();
        body.put("score", "99");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", "t1");
        HttpResponse response = HttpUtils.post(app, server.url("/api"), body, headers, null);
        JSONObject content = content(response);
        assertTrue(content.getBoolean("signed"));
        // The form body is parsed the same way as a query.
        Uri sent = Uri.parse("http://x/?" + content.getString("body"));
        // The token header travels inside the form body.
        assertEquals("t1", sent.getQueryParameter("token"));
        assertTrue(queries.get(0).contains("score=99"));
        // signid is the md5 of the whole raw query the server received.
        assertEquals(OkHttpExecuter.md5(queries.get(0)), sent.getQueryParameter("signid"));
    }

    @Test
    public void asyncRequestReportsStartAndResult() throws Exception {
        final List<String> events = new ArrayList<String>();
        Callback callback = new Callback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onResult(ModelResult result) {
                events.add(result.message);
            }
        };
        // A fresh empty map sends none of the caller's own parameters.
        AsyncTask task = HttpUtils.executeAsync(app, server.url("/api"), new HashMap(), callback, null, false);
        task.get();
        // get() waits for the request, but the callbacks run on the main looper, so it must be
        // drained before events is read.
        ShadowLooper.idleMainLooper();
        assertEquals("start", events.get(0));
        assertTrue(new JSONObject(events.get(1)).getJSONObject("content").getBoolean("signed"));
    }

    @Test
    public void generalTaskSendsTheCommonParametersAndCallsBack() throws Exception {
        final ModelResult[] delivered = new ModelResult[1];
        GeneralHttpTaskModel model = new GeneralHttpTaskModel(app, new ModelCallback() {
            @Override
            public void onResult(ModelResult result) {
                delivered[0] = result;
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", "5");
        // execute returns the same result it hands to the callback.
        ModelResult result = model.execute(server.url("/api"), params, null);
        assertEquals(result, delivered[0]);
        assertTrue(content(result).getBoolean("signed"));
        Uri sent = Uri.parse("http://x/?" + queries.get(0));
        assertEquals("5", sent.getQueryParameter("gid"));
        assertEquals(app.getPackageName(), sent.getQueryParameter("pname"));
        assertEquals(SystemUtils.getM2(app), sent.getQueryParameter("m2"));
        // The SDK version is sent as the fixed value 690.
        assertEquals("690", sent.getQueryParameter("sdkver"));
        assertEquals(String.valueOf(SystemUtils.getNetworkType(app)), sent.getQueryParameter("nt"));
    }
}
