/*
 * Runs HttpAsyncTask subclasses against a LocalServer to check how results, forced relogins and
 * HTTP errors reach the caller's callback. UserTask sends the uid in the query for GET or in the
 * form body for POST. The server's handler picks a reply by how the uid ends: an error code for
 * expired, a 404 page for gone, and otherwise success with a name. Each run waits for the
 * background work and then drains the main looper, where the callback runs and stores code,
 * message and parsed content in answer.
 */
package com.qihoo.gamecenter.sdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.cookie.CookieManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    private LocalServer server;
    private Activity activity;
    private Object[] answer;

    /** A caller's task: GET /user?uid=..., or POST /user with the uid in the form. */
    private class UserTask extends HttpAsyncTask {
        UserTask(Context context, boolean post) {
            // The callback keeps code, message and result in that order; answer stays null if it
            // is never called.
            super(context, (code, msg, ret) -> answer = new Object[]{code, msg, ret}, post);
        }

        @Override
        protected String getUrl() {
            return server.url("/user");
        }

        @Override
        protected String buildUrl(Context context, String... params) {
            // getArg(0, params) is the uid passed to execute.
            return server.url("/user") + "?uid=" + getArg(0, params);
        }

        @Override
        protected Map buildParams(Context context, String... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", getArg(0, params));
            return map;
        }

        @Override
        protected Object parseContent(JSONObject data) {
            // Only the name field of the reply's data becomes the result.
            return data.optString("name");
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new LocalServer().on("/user", (exchange, body) -> {
            // A POST body is the form text uid=7, and a GET query has the same shape, so one
            // suffix check covers both.
            String uid = body.isEmpty() ? exchange.getRequestURI().getQuery() : body;
            String reply = uid.endsWith("=expired") ? "{\"error_code\":4010202}"
                    : uid.endsWith("=gone") ? "{\"name\":\"nobody\"}" : "{\"error_code\":0,\"name\":\"Zed\"}";
            LocalServer.reply(exchange, uid.endsWith("=gone") ? 404 : 200, reply);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * get() blocks until the background step ends; idling the main looper then runs the step that
     * calls back.
     */
    private void run(boolean post, String uid) throws Exception {
        UserTask task = new UserTask(activity, post);
        task.execute(uid);
        task.get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void resultReachesTheCallback() throws Exception {
        run(false, "7");
        // Code 0 marks success.
        assertEquals(0, answer[0]);
        assertEquals("Zed", answer[2]);
        answer = null;
        run(true, "7");
        assertEquals("Zed", answer[2]);
    }

    @Test
    public void forcedReloginOpensTheContainerAndClearsCookies() throws Exception {
        CookieManager.saveCookies(new String[]{"Q=u1; path=/"});
        // The server answers 4010202 here, and the task then starts ContainerActivity with action
        // code 4010201, clears the saved cookies and never calls back.
        run(false, "expired");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
        assertEquals(4010201, started.getIntExtra("action_code", 0));
        assertEquals(0, CookieManager.getCookies().length);
        assertNull(answer);
    }

    @Test
    public void errorsAreShownAndPassedOn() throws Exception {
        run(false, "gone");
        // A 404 reply is reported with code 2, and the message passed to the callback is also the
        // one shown as a toast.
        assertEquals(2, answer[0]);
        assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
        // the error page's own content is passed on with the error
        assertEquals("nobody", answer[2]);
    }
}
