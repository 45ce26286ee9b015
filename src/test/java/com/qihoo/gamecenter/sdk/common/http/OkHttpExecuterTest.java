/*
 * Tests OkHttpExecuter against LocalServer routes that set a cookie, echo the cookie and body
 * back, and answer with 404, 500 or 408 status codes or with a small binary file. The checks cover
 * how GET and POST results are wrapped in an error_code / error_msg / content envelope, and how
 * cookies move from one request to the next. They also cover how HTTP failures and unknown hosts
 * map to error codes, and how a host listed in the app meta-data is sent to its configured
 * address. The last tests cover file downloads and an error page that must not be saved.
 */
package com.qihoo.gamecenter.sdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.qihoo.gamecenter.sdk.common.cookie.CookieManager;
import com.qihoo.gamecenter.sdk.common.net.DomainResolver;
import com.qihoo.gamecenter.sdk.common.net.ResultMessages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class OkHttpExecuterTest {
    private LocalServer server;
    private Application app;
    /**
     * Client-side ports seen by /missing; a concurrent set because server threads add to it. One
     * port across all retries shows the connection was reused.
     */
    private final Set<Integer> clientPorts = ConcurrentHashMap.newKeySet();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears stored cookies so each test starts without the sid cookie from an earlier test.
        CookieManager.clearCookies(app);
        server = new LocalServer()
                .on("/login", (exchange, body) -> {
                    // The cookie carries Path and HttpOnly attributes; the test later expects only
                    // "sid=abc" to be stored and sent back.
                    exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/; HttpOnly");
                    LocalServer.reply(exchange, 200, "{\"ok\":1,\"host\":\"" + exchange.getRequestHeaders().getFirst("Host") + "\"}");
                })
                .on("/echo", (exchange, body) -> LocalServer.reply(exchange, 200, new JSONObject()
                        .put("cookie", exchange.getRequestHeaders().getFirst("Cookie"))
                        .put("body", body).toString().getBytes(StandardCharsets.UTF_8)))
                .on("/missing", (exchange, body) -> {
                    // Records the client port before replying, once per attempt, so the retry test
                    // can count distinct connections.
                    clientPorts.add(exchange.getRemoteAddress().getPort());
                    LocalServer.reply(exchange, 404, "{\"error\":\"no such page\"}");
                })
                .on("/broken", (exchange, body) -> LocalServer.reply(exchange, 500, ""))
                .on("/slow", (exchange, body) -> LocalServer.reply(exchange, 408, ""))
                .on("/file.bin", (exchange, body) -> LocalServer.reply(exchange, 200, new byte[]{1, 2, 3, 4, 5}));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Parses the executer's string result; every call in these tests returns a JSON envelope,
     * including the failures.
     */
    private static JSONObject envelope(String result) throws Exception {
        return new JSONObject(result);
    }

    @Test
    public void getSavesCookiesAndPostSendsThemBack() throws Exception {
        JSONObject login = envelope(new OkHttpExecuter(app).get(server.url("/login")));
        assertEquals(0, login.getInt("error_code"));
        // A successful request gives error_code 0, the success message, and the server's JSON
        // parsed into content.
        assertEquals(ResultMessages.getMessage(ResultMessages.MessageKey.http_req_success), login.getString("error_msg"));
        assertEquals(1, login.getJSONObject("content").getInt("ok"));
        assertEquals("sid=abc", CookieManager.getCookieHeader());

        Map<String, String> form = new HashMap<String, String>();
        form.put("level", "7");
        // The empty-valued field does not reach the server: the echoed body is only "level=7".
        form.put("empty", "");
        JSONObject echo = envelope(new OkHttpExecuter(app).post(server.url("/echo"), form)).getJSONObject("content");
        assertEquals("sid=abc", echo.getString("cookie"));
        assertEquals("level=7", echo.getString("body"));
    }

    @Test
    public void httpErrorsAreRetriedAndMappedToErrorCodes() throws Exception {
        // A 404 gives error_code 2 and takes error_msg from the server's own "error" field. Three
        // hits show the request was made three times before giving up.
        JSONObject missing = envelope(new OkHttpExecuter(app).get(server.url("/missing")));
        assertEquals(2, missing.getInt("error_code"));
        assertEquals("no such page", missing.getString("error_msg"));
        assertEquals(3, server.hits("/missing"));
        // each failed answer is closed before the retry, so its connection is used again
        assertEquals(1, clientPorts.size());
        // A 500 maps to error_code 7 even for a POST with null parameters; a 408 maps to 4.
        assertEquals(7, envelope(new OkHttpExecuter(app).post(server.url("/broken"), null)).getInt("error_code"));
        assertEquals(4, envelope(new OkHttpExecuter(app).get(server.url("/slow"))).getInt("error_code"));

        // An unresolvable host gives error_code 8 with the no-network message; an empty URL gives
        // error_code 1.
        JSONObject unknown = envelope(new OkHttpExecuter(app).get("http://no-such-host.invalid/api"));
        assertEquals(8, unknown.getInt("error_code"));
        assertEquals(ResultMessages.getMessage(ResultMessages.MessageKey.http_no_network), unknown.getString("error_msg"));
        assertEquals(1, envelope(new OkHttpExecuter(app).get("")).getInt("error_code"));
    }

    @Test
    public void hijackedHostIsRetriedOnItsTrustedAddress() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(DomainResolver.META_DNS_HOSTS, "api.zpoww.invalid=127.0.0.1");
        // The .invalid domain can never resolve through DNS, so the request can only succeed
        // through the configured address and the server's real port.
        String url = "http://api.zpoww.invalid:" + server.port() + "/login";
        assertTrue(DomainResolver.getInstance(app).isHijacked(url));

        JSONObject result = envelope(new OkHttpExecuter(app).get(url));
        assertEquals(0, result.getInt("error_code"));
        // The server saw the original hostname in the Host header, even though the connection went
        // to 127.0.0.1.
        assertEquals("api.zpoww.invalid", result.getJSONObject("content").getString("host"));
        // A host not listed in the meta-data is not reported as hijacked.
        assertFalse(DomainResolver.getInstance(app).isHijacked(server.url("/login")));
    }

    @Test
    public void downloadsToTheGivenPath() throws Exception {
        // The target sits in a "dl" subdirectory, so the download must create missing parent
        // directories.
        File target = new File(app.getCacheDir(), "dl/file.bin");
        assertEquals(target.getPath(), OkHttpExecuter.downloadFile(server.url("/file.bin"), target.getPath()));
        assertEquals(5, Files.readAllBytes(target.toPath()).length);
        // The download writes to a ".temp" file next to the target and does not leave it behind
        // once finished.
        assertFalse(new File(target.getPath() + ".temp").exists());

        // With the third argument true and the file already present, the path is returned without
        // a second request; the hit count stays at 1.
        assertEquals(target.getPath(), OkHttpExecuter.downloadFile(server.url("/file.bin"), target.getPath(), true));
        assertEquals(1, server.hits("/file.bin"));
        // A failed download returns null and removes the target file that the first download
        // created.
        assertNull(OkHttpExecuter.downloadFile("http://no-such-host.invalid/file.bin", target.getPath()));
        assertFalse(target.exists());
        assertNull(OkHttpExecuter.downloadFile(server.url("/file.bin"), ""));
    }

    @Test
    public void anErrorPageIsNoDownload() throws Exception {
        File target = new File(app.getCacheDir(), "dl/page.html");
        assertNull(OkHttpExecuter.downloadFile(server.url("/missing"), target.getPath()));
        assertFalse(target.exists());

        // One-element array so the anonymous callback can store whichever outcome arrives, a
        // result string or an exception.
        final Object[] outcome = new Object[1];
        DClosure closure = new DClosure();
        closure.path = target.getPath();
        closure.callback = new OkHttpExecuter.HttpCallback() {
            public void onSuccess(String result) { outcome[0] = result; }
            public void onFailure(IOException e) { outcome[0] = e; }
            public void onProgress(Call call, long total, long current, int status) { }
        };
        // Runs a real request to /missing and passes its 404 response straight to the closure's
        // onResponse, bypassing the executer.
        Call call = new OkHttpClient().newCall(new Request.Builder().url(server.url("/missing")).build());
        closure.onResponse(call, call.execute());
        // Runs pending main-looper tasks so a callback posted there has been delivered before
        // outcome is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(outcome[0] instanceof IOException);
        assertFalse(target.exists());
    }
}
