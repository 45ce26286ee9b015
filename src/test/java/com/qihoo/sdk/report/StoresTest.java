/*
 * Tests the key-value stores. ReportPrefs is checked for typed values, the upload-immediately flag
 * and the upgrade from an older preferences file. PrefsCache is checked on top of ReportPrefs.
 * PrefsHelper and SharedPreferencesImpl keep each named file as a JSON object under the cache
 * directory's qhcache folder. TimeCache is checked for intervals and day marks. setUp clears
 * PrefsCache so that values cached by other tests don't hide what is stored.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.sdk.report.util.PrefsCache;
import com.qihoo.sdk.report.util.PrefsHelper;
import com.qihoo.sdk.report.util.ReportPrefs;
import com.qihoo.sdk.report.util.SharedPreferencesImpl;
import com.qihoo.sdk.report.util.TimeCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsCache.clear();
    }

    @Test
    public void reportPrefsReadWriteRemoveAndUpgrade() {
        ReportPrefs.putValue(app, "name", "zed");
        ReportPrefs.putValue(app, "count", 5L);
        ReportPrefs.putValue(app, "on", true);
        assertEquals("zed", ReportPrefs.getString(app, "name", null));
        assertEquals(5L, (long) ReportPrefs.getLong(app, "count", 0L));
        assertEquals(Boolean.TRUE, ReportPrefs.getBoolean(app, "on", false));
        assertTrue(ReportPrefs.removeValue(app, "name"));
        // Removing a key that is already gone returns false.
        assertFalse(ReportPrefs.removeValue(app, "name"));

        assertFalse(ReportPrefs.isUploadImmediately(app));
        // Passing "1" turns the flag on.
        ReportPrefs.setUploadImmediately(app, "1");
        assertTrue(ReportPrefs.isUploadImmediately(app));
        ReportPrefs.clearUploadImmediately(app);
        assertFalse(ReportPrefs.isUploadImmediately(app));

        app.getSharedPreferences("QH_SDK_TIMES", Context.MODE_PRIVATE).edit().putString("old", "kept").commit();
        // After the upgrade, values from the QH_SDK_TIMES preferences file are expected to be
        // readable through ReportPrefs.
        ReportPrefs.upgradeSharedPreferences(app);
        assertEquals("kept", ReportPrefs.getString(app, "old", null));
    }

    @Test
    public void prefsCacheKeepsWhatItStores() {
        PrefsCache.putLong(app, "ticks", 9);
        // A PrefsCache write goes through to ReportPrefs.
        assertEquals(9L, (long) ReportPrefs.getLong(app, "ticks", 0L));
        ReportPrefs.putValue(app, "ticks", 10L);
        // A direct ReportPrefs write does not reach PrefsCache, which keeps returning the cached 9
        // until it is cleared and then rereads 10.
        assertEquals(9, PrefsCache.getLong(app, "ticks", 0));
        PrefsCache.clear();
        assertEquals(10, PrefsCache.getLong(app, "ticks", 0));

        PrefsCache.putStringWithPrefix("p_", app, "s", "v", true);
        assertEquals("v", PrefsCache.getStringWithPrefix("p_", app, "s", null, true));
        PrefsCache.putString(app, "gone", "x");
        PrefsCache.remove(app, "gone");
        assertNull(PrefsCache.getString(app, "gone", null));
    }

    @Test
    public void prefsHelperWritesItsOwnFile() throws Exception {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("id", "s1");
        values.put("n", 4L);
        values.put("f", 1.5f);
        assertTrue(PrefsHelper.putValues(app, "QH_Test_file", values));
        assertEquals("s1", PrefsHelper.getString(app, "QH_Test_file", "id"));
        assertEquals(4, PrefsHelper.getLong(app, "QH_Test_file", "n"));
        // A missing key reads as 0.
        assertEquals(0, PrefsHelper.getLong(app, "QH_Test_file", "none"));

        SharedPreferences prefs = SharedPreferencesImpl.open(app, "QH_Test_file");
        assertEquals(1.5f, prefs.getFloat("f", 0), 0.001);
        // commit returns true, and the removal shows both in the live prefs and in the JSON file.
        assertTrue(prefs.edit().remove("id").commit());
        assertFalse(prefs.contains("id"));
        File file = new File(app.getCacheDir(), "qhcache/QH_Test_file");
        // The stored file is read as plain JSON, so its contents can be checked apart from the
        // prefs API.
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(4, stored.getLong("n"));
        assertFalse(stored.has("id"));

        // a file written earlier, with float and string set values, loads whole
        File earlier = new File(app.getCacheDir(), "qhcache/QH_Test_earlier");
        // The JSON holds a fractional number, a whole number read back as a float, a string array
        // read as a string set, and a long.
        Files.write(earlier.toPath(), "{\"f\":1.5,\"w\":2,\"s\":[\"a\"],\"n\":4}".getBytes(StandardCharsets.UTF_8));
        SharedPreferences loaded = SharedPreferencesImpl.open(app, "QH_Test_earlier");
        assertEquals(1.5f, loaded.getFloat("f", 0), 0.001);
        assertEquals(2f, loaded.getFloat("w", 0), 0.001);
        assertTrue(loaded.getStringSet("s", null).contains("a"));
        assertEquals(4, loaded.getLong("n", 0));
    }

    @Test
    public void timeCacheIntervalsAndDays() {
        // A key that was never marked counts as elapsed.
        assertTrue(TimeCache.isIntervalElapsed(app, "T1", 60));
        TimeCache.markNow(app, "T1");
        // Right after marking, an interval of 60 has not elapsed, while an interval of 0 has.
        assertFalse(TimeCache.isIntervalElapsed(app, "T1", 60));
        assertTrue(TimeCache.isIntervalElapsed(app, "T1", 0));
        // isSameDay stays false until setToday has stored today for the key.
        assertFalse(TimeCache.isSameDay(app, "D1"));
        TimeCache.setToday(app, "D1");
        assertTrue(TimeCache.isSameDay(app, "D1"));
    }
}
