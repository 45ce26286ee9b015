/*
 * Tests OkHttpServerAgentImpl and its static wrapper against LocalServer routes. /info sets a T
 * cookie and echoes the received cookie and body. /authorize answers with a redirect that carries
 * either a code in the query or a token in the fragment. /captcha returns image bytes with an
 * encoded header, and /missing returns 404. The checks cover which cookie string is sent, how
 * redirects and the captcha are unpacked into content, and what the wrapper returns on success and
 * on error.
 */
package com.qihoo.gamecenter.sdk.common.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.cookie.CookieManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OkHttpServerAgentImplTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CookieManager.clearCookies(app);
        server = new LocalServer()
                .on("/info", (exchange, body) -> {
                    // Each /info reply sets T=t9, so the first request leaves a stored cookie for
                    // later requests to send.
                    exchange.getResponseHeaders().add("Set-Cookie", "T=t9; path=/");
                    LocalServer.reply(exchange, 200, new JSONObject().put("cookie", exchange.getRequestHeaders().getFirst("Cookie"))
                            .put("body", body).toString());
                })
                .on("/authorize", (exchange, body) -> {
                    // The query string picks the redirect form: "implicit" puts the token values
                    // after '#', anything else puts code and state in the query.
                    exchange.getResponseHeaders().add("Location", exchange.getRequestURI().getQuery().equals("implicit")
                            ? "zpoww://oauth#access_token=tok123&state=s_2&expires_in=3600&refresh_token=ref9"
                            : "zpoww://oauth?code=abc123&state=s_1");
                    LocalServer.reply(exchange, 302, "");
                })
                .on("/captcha", (exchange, body) -> {
                    // The header value is percent-encoded twice ("%25" stands for '%'), so the
                    // expected "a=b" requires two rounds of decoding.
                    exchange.getResponseHeaders().add("sc", "a%253Db");
                    LocalServer.reply(exchange, 200, new byte[]{9, 8, 7});
                })
                .on("/missing", (exchange, body) -> LocalServer.reply(exchange, 404, ""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject content(String envelope) throws Exception {
        return new JSONObject(envelope).getJSONObject("content");
    }

    @Test
    public void getAndPostCarryTheStoredOrGivenCookies() throws Exception {
        // getInstance returns one shared agent for the app.
        Signer agent = OkHttpServerAgentImpl.getInstance(app);
        content(agent.sign(server.url("/info")));
        assertEquals("T=t9", CookieManager.getCookieHeader());
        // With a null cookie argument the stored cookie is sent, written with a trailing ';'.
        assertEquals("T=t9;", content(agent.sign(server.url("/info"), (String) null)).getString("cookie"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("a", "1");
        // An explicit cookie string is sent exactly as given instead of the stored one, and the
        // params map is posted as a form body.
        JSONObject posted = content(agent.sign(params, server.url("/info"), null, "Q=q1;T=t2;"));
        assertEquals("Q=q1;T=t2;", posted.getString("cookie"));
        assertEquals("a=1", posted.getString("body"));
        // A given cookie string without a trailing ';' has one appended before sending.
        assertEquals("Q=q1;T=t2;", content(agent.sign(server.url("/info"), null, "Q=q1;T=t2")).getString("cookie"));
    }

    @Test
    public void redirectsGiveTheCodeOrTheToken() throws Exception {
        // Mode 2 reads code and state from the Location query; mode 3 reads the token fields from
        // the fragment, with expires_in kept as a string.
        JSONObject code = content(OkHttpServerAgentImplWrap.requestServerWithMode(app, server.url("/authorize?code"), 2, false));
        assertEquals("abc123", code.getString("code"));
        assertEquals("s_1", code.getString("state"));

        JSONObject token = content(OkHttpServerAgentImplWrap.requestServerWithMode(app, server.url("/authorize?implicit"), 3, false));
        assertEquals("tok123", token.getString("access_token"));
        assertEquals("3600", token.getString("expires_in"));
        assertEquals("ref9", token.getString("refresh_token"));
    }

    @Test
    public void captchaImageComesWithItsDecodedHeader() throws Exception {
        JSONObject captcha = content(OkHttpServerAgentImplWrap.requestServerWithCookie(app, server.url("/captcha"), false));
        assertEquals("a=b", captcha.getString("sc"));
        // The bitmap field holds the raw body bytes, Base64-encoded with the same flags value
        // passed here.
        assertEquals(Base64.encodeToString(new byte[]{9, 8, 7}, 23), captcha.getString("bitmap"));
    }

    @Test
    public void wrapperReturnsTheContentOrTheError() throws Exception {
        // The wrapper returns the content object itself, not the envelope, so "body" can be read
        // at the top level.
        assertEquals("a=1", new JSONObject(OkHttpServerAgentImplWrap.requestServerWithParams(app, new HashMap(java.util.Collections.singletonMap("a", "1")),
                server.url("/info"))).getString("body"));
        JSONObject error = new JSONObject(OkHttpServerAgentImplWrap.requestServer(app, server.url("/missing")));
        // A 404 from the wrapper gives an object with errno -2.
        assertEquals(-2, error.getInt("errno"));
    }
}
