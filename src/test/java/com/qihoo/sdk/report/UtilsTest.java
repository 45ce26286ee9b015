package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.sdk.report.util.BlockingValue;
import com.qihoo.sdk.report.util.JsonUtil;
import com.qihoo.sdk.report.util.Md5Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void blockingValueWaitsForTheFirstValue() throws Exception {
        final BlockingValue value = new BlockingValue();
        // The 100 ms sleep makes the first getValue almost surely run before any value is set, so
        // it tests the wait.
        Thread setter = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            value.setValue("first");
            // A second set must not replace the first, since both asserts expect "first".
            value.setValue("second");
        });
        setter.start();
        assertEquals("first", value.getValue());
        setter.join();
        assertEquals("first", value.getValue());
    }

    @Test
    public void md5AndJson() throws Exception {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utility.md5("123456"));
        JSONObject json = new JSONObject();
        assertTrue(JsonUtil.putExtValue(json, "a", "1"));
        assertEquals("1", JsonUtil.getExtString(json, "a", "x"));
        assertEquals("x", JsonUtil.getExtString(json, "b", "x"));
        assertFalse(JsonUtil.putValue(null, "a", 1));
        // The first append creates "arr" under a missing key, and the second extends it to length
        // 2.
        assertTrue(JsonUtil.appendJsonArrayItem(json, "arr", new JSONObject()));
        assertTrue(JsonUtil.appendJsonArrayItem(json, "arr", new JSONObject()));
        assertEquals(2, json.getJSONArray("arr").length());
        json.put("child", new JSONObject());
        assertTrue(JsonUtil.putExtNestedValue(json, "child", "c", 3));
        assertFalse(JsonUtil.putExtNestedValue(json, "none", "c", 3));
        assertEquals(7L, (long) JsonUtil.getLongOrDefault(new JSONObject("{\"n\":7}"), "n", 0L));
        // A non-numeric string gives the default instead of throwing.
        assertEquals(0L, (long) JsonUtil.getLongOrDefault(new JSONObject("{\"n\":\"x\"}"), "n", 0L));
        assertEquals("d", JsonUtil.getStringOrDefault(json, "missing", "d"));
    }
}
