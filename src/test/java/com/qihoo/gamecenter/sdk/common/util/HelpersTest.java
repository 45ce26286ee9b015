/*
 * Covers small helpers in isolation: HttpHelper on a hand-built gzip response, IoUtils stream
 * copying and writing, and ResultBuilder turning a code, message and content into a JSON envelope
 * or parsing JSON text.
 */
package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.http.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Wraps the UTF-8 bytes of a string in a stream, so readers are tested on multibyte text.
     */
    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void httpHelperReadsGzipBodiesAndCookies() throws Exception {
        // Builds a gzip body by hand; the response declares Content-Encoding gzip, so
        // getResponseStream must decompress it to get the text back.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write("僵尸".getBytes(StandardCharsets.UTF_8));
        gzip.close();
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("Content-Encoding", "gzip").addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2")
                .body(ResponseBody.create(MediaType.parse("text/plain"), zipped.toByteArray())).build();
        assertEquals("僵尸", HttpHelper.readString(HttpHelper.getResponseStream(response)));
        // Repeated Set-Cookie headers all come back, in the order they were added.
        assertArrayEquals(new String[]{"a=1", "b=2"}, HttpHelper.getSetCookies(response));
        assertArrayEquals(new byte[]{65, 66}, HttpHelper.readBytes(stream("AB")));
        // isEmpty treats the number 0 as not empty; only "" and null count as empty here.
        assertTrue(HttpHelper.isEmpty("") && HttpHelper.isEmpty(null) && !HttpHelper.isEmpty(0));
        // The scheme check ignores case: "HTTPS" counts as https.
        assertTrue(HttpHelper.isHttps("HTTPS://a") && !HttpHelper.isHttps("http://a"));
    }

    @Test
    public void ioUtilsCopyAndWrite() throws Exception {
        assertEquals("héllo", IoUtils.readToString(stream("héllo"), "UTF-8"));
        StringWriter writer = new StringWriter();
        // copyCount returns the number of characters copied: 3 for "abc".
        assertEquals(3, IoUtils.copyCount(new java.io.StringReader("abc"), writer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.writeString("zp", out, "UTF-16BE");
        // Writing null adds nothing, so the output holds only the UTF-16BE bytes of "zp": a zero
        // high byte before each letter.
        IoUtils.writeString(null, out);
        assertArrayEquals(new byte[]{0, 'z', 0, 'p'}, out.toByteArray());
        // Closing a null stream must not throw.
        IoUtils.closeQuietly((InputStream) null);
    }

    @Test
    public void resultBuilderEnvelopes() throws Exception {
        JSONObject json = ResultBuilder.toJsonObject(3, "bad", "{\"k\":1}");
        // error_code is stored as the string "3", and content that is valid JSON text is stored as
        // a nested object.
        assertEquals("3", json.getString("error_code"));
        assertEquals(1, json.getJSONObject("content").getInt("k"));
        // Non-JSON content stays a plain string, and null content becomes "".
        assertEquals("plain", ResultBuilder.toJsonObject(0, "", "plain").getString("content"));
        assertEquals("", ResultBuilder.toJsonObject(0, "", null).getString("content"));

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // An entry with an empty key is left out of the JSON; the map's other entries are kept.
        map.put("", "skipped");
        map.put("n", 2);
        assertEquals("{\"n\":2}", ResultBuilder.mapToJsonString(map));
        // Invalid or empty text gives null rather than an exception.
        assertNull(ResultBuilder.parseJsonObject("not json"));
        assertNull(ResultBuilder.parseJsonObject(""));
    }
}
