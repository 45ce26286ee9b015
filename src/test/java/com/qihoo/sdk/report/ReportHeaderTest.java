/*
 * Checks how ReportHeader builds and caches the per-key header JSON, and how flag bits, stored
 * values, extra tags and A/B test info shape it. setUp clears both PrefsCache and the header
 * cache, so each test builds its header afresh. Several checks reread a header object taken
 * earlier, so setExtraTag and markServiceData are expected to change the cached object in place.
 * getHeader with true returns fields that the false form leaves out while flag bit 8 is set.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.sdk.report.util.CommonUtil;
import com.qihoo.sdk.report.util.JsonUtil;
import com.qihoo.sdk.report.util.PrefsCache;
import com.qihoo.sdk.report.util.ReportConfig;
import com.qihoo.sdk.report.util.ReportHeader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportHeaderTest {
    private Application app;
    private String key;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        key = CommonUtil.getAppKey(app);
        PrefsCache.clear();
        ReportHeader.headerCache.clear();
    }

    @After
    public void tearDown() {
        QHStatAgent.qhABTestAPI = null;
    }

    @Test
    public void headerFollowsTheFlags() throws Exception {
        PrefsCache.putString(app, "uid", "u1");
        JSONObject header = ReportHeader.getHeader(app, key, false);
        assertEquals("android", header.getString("os"));
        assertEquals(app.getPackageName(), header.getString("pa"));
        assertEquals(key, header.getString("k"));
        assertEquals("u1", header.getString("u"));
        assertTrue(header.has("mo") && header.has("la"));
        // m1 is expected to be exactly 32 characters long.
        assertEquals(32, header.getString("m1").length());

        // Sets flag bit 8 and rebuilds the header. The false form then drops mo and u, while the
        // true form still has mo.
        ReportConfig.setFlagBits(app, 1L << 8);
        ReportHeader.refreshHeader(app);
        header = ReportHeader.getHeader(app, key, false);
        assertFalse(header.has("mo") || header.has("u"));
        assertTrue(ReportHeader.getHeader(app, key, true).has("mo"));

        // While bit 8 is set, a value put for u shows only in the true form; a new field such as
        // tag shows in both forms.
        ReportHeader.putHeaderValue(app, key, "u", "u2");
        ReportHeader.putHeaderValue(app, key, "tag", "vip");
        assertFalse(ReportHeader.getHeader(app, key, false).has("u"));
        assertEquals("u2", ReportHeader.getHeader(app, key, true).getString("u"));
        assertEquals("vip", ReportHeader.getHeader(app, key, false).getString("tag"));
    }

    @Test
    public void extraTagsTestInfoAndMerging() throws Exception {
        PrefsCache.putExtraTag(app, "season2", QHStatAgent.ExtraTagIndex.Ext2);
        // Ext2 maps to index 1 of the extra tags array and to tag2 in the header's extension
        // fields.
        assertEquals("season2", PrefsCache.getExtraTags(app)[1]);
        QHStatAgent.qhABTestAPI = new QHStatAgent.ABTestAPI() {
            @Override
            public String getTestInfo(android.content.Context context) {
                return "{\"t\":1}";
            }

            @Override
            public String getTestInfo(android.content.Context context, String event) {
                return null;
            }
        };
        JSONObject header = ReportHeader.getHeader(app, key, false);
        assertEquals("season2", JsonUtil.getExtString(header, "tag2", ""));
        // The context-level test info is stored verbatim under test.
        assertEquals("{\"t\":1}", JsonUtil.getExtString(header, "test", ""));
        ReportHeader.setExtraTag(app, "season3", QHStatAgent.ExtraTagIndex.Ext3);
        // header is the object read before setExtraTag, and the change shows in it, so the cached
        // object is updated in place.
        assertEquals("season3", JsonUtil.getExtString(header, "tag3", ""));

        ReportHeader.markServiceData(app, true);
        // Passing true is stored as "1" under se.
        assertEquals("1", JsonUtil.getExtString(header, "se", ""));

        JSONObject data = new JSONObject().put("k", "other");
        // Merging keeps the data's own k and adds cached fields it lacks, such as mo.
        ReportHeader.mergeCachedHeader(app, key, data);
        assertEquals("other", data.getString("k"));
        assertTrue(data.has("mo"));

        JSONObject copy = new JSONObject(header.toString());
        assertTrue(ReportHeader.isSameHeader(header, 0, copy, 0));
        copy.put("vn", "9.9");
        assertFalse(ReportHeader.isSameHeader(header, 0, copy, 0));
        // With 1 passed for both numbers, even the same object compares as different; with 0, an
        // equal copy matches until vn is changed.
        assertFalse(ReportHeader.isSameHeader(header, 1, header, 1));
    }
}
