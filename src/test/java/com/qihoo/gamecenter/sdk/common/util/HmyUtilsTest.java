/*
 * Tests HmyUtils by writing cloud-play info files into a fixed directory and reading them back
 * through the getters. The plain test uses clear-text info with a secret key, a cid file and an
 * ext file with a base URL. It checks the derived values, the state codes and the messages
 * encrypted with that key. The second test uses an info file whose version makes the fields
 * encrypted, then an unknown version, then no files at all. tearDown deletes the directory after
 * each test and is also called mid-test to remove the files.
 */
package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecuter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The cloud-play host writes its info files under /sdcard/hmcp-apkinfos; the test writes them there and removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class HmyUtilsTest {
    /**
     * Fixed directory that HmyUtils reads; files here outlive a test unless tearDown deletes them.
     */
    private static final File DIR = new File("/sdcard/hmcp-apkinfos");
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        com.lanbevan.utils.FileUtils.deleteDirectory(DIR.getPath());
    }

    private static void write(String name, String text) throws IOException {
        File file = new File(DIR, name);
        // Creates parent directories so nested names such as "YOUR_BID/c77-ext.json" can be
        // written.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    private void writeInfo(JSONObject info) throws IOException {
        // The info file is named after the package, and the JSON is surrounded by newlines, so the
        // reader must cope with blank lines around it.
        write(activity.getPackageName() + ".info", "\n" + info + "\n");
    }

    /** the host's token format: DES with the shared key, Base64 twice */
    private static String hostEncrypted(String text) {
        return Base64.encodeToString(HmyUtils.encryptString(text, "CHANGEME").getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void plainInfoFileGettersAndState() throws Exception {
        writeInfo(new JSONObject().put("token", "tk").put("channelid", "ch1").put("secretkey", "12345678").put("payaction", "1").put("bid", "b9"));
        // The cid file's content " c77 ,x" yields "c77": the first comma-separated part, trimmed.
        write(activity.getPackageName() + "-cid", " c77 ,x");
        write("YOUR_BID/c77-ext.json", "{\"baseUrl\":\"http://cloud.test\"}");

        HmyUtils.HmyInfo info = HmyUtils.getHmyLoginInfo(activity);
        assertEquals("tk", info.token);
        assertEquals("ch1", HmyUtils.getHmyChannelId(activity));
        assertEquals("YOUR_BID", HmyUtils.getHmyBid(activity));
        assertEquals("c77", HmyUtils.getHmyCid(activity));
        // The base URL is the ext file's baseUrl followed by "/messageService/send/", the bid, the
        // cid, and the MD5 of the device id.
        assertEquals("http://cloud.test/messageService/send/YOUR_BID/c77/" + OkHttpExecuter.md5(SystemUtils.getDeviceId(activity)),
                HmyUtils.getHmyBaseUrl(activity));

        File marker = temp.newFile("hmcp-info");
        // With the flag true, the state is 1 when the marker file exists and -1 when it does not.
        assertEquals(1, HmyUtils.checkHmyState(activity, true, marker.getPath()));
        assertEquals(-1, HmyUtils.checkHmyState(activity, true, temp.getRoot() + "/none"));

        // Heartbeat and pay messages are encrypted with the info file's 8-byte secret key, so
        // decrypting with the same key yields the JSON.
        String heartbeat = new String(HmyUtils.desDecrypt(HmyUtils.encryptHeartbeat(activity).getBytes(), "12345678".getBytes()));
        assertEquals(activity.getPackageName(), new JSONObject(heartbeat).getJSONObject("gameinfo").getString("g_pkgname"));
        String pay = new String(HmyUtils.desDecrypt(HmyUtils.encryptPayMessage(activity).getBytes(), "12345678".getBytes()));
        // The info file's payaction "1" comes back as pay 1 under phone_assistant.
        assertEquals(1, new JSONObject(pay).getJSONObject("phone_assistant").getInt("pay"));
        assertEquals("", HmyUtils.encryptWithKey(activity, ""));
    }

    @Test
    public void encryptedInfoFileAndUnknownVersions() throws Exception {
        // Version 1.2.0 marks the token, bid and secret key as encrypted, so they must come back
        // decrypted.
        writeInfo(new JSONObject().put("version", "1.2.0").put("token", hostEncrypted("secret-token"))
                .put("bid", hostEncrypted("bid-2")).put("secretkey", hostEncrypted("abcdefgh")));
        HmyUtils.HmyInfo info = HmyUtils.getHmyLoginInfo(activity);
        assertEquals("secret-token", info.token);
        assertEquals("bid-2", HmyUtils.getHmyBid(activity));
        assertEquals("abcdefgh", HmyUtils.getHmySecretKey(activity));
        // A field missing from the info file reads as "", not null.
        assertEquals("", info.channelId);
        assertEquals(0, HmyUtils.checkHmyState(activity, false, temp.newFile("m").getPath()));

        // An unknown version makes the info unreadable: null info and an empty version string.
        writeInfo(new JSONObject().put("version", "9.9.9"));
        assertNull(HmyUtils.getHmyLoginInfo(activity));
        assertEquals("", HmyUtils.getHmyVersion(activity));
        // Deletes the directory so the following checks run with no info files present.
        tearDown();
        assertNull(HmyUtils.getHmyLoginInfo(activity));
        assertEquals("", HmyUtils.getHmyBaseUrl(activity));
    }
}
