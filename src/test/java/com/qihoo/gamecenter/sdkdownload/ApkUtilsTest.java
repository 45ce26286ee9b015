/*
 * Robolectric tests of the download module's small utilities. They cover the installer intents
 * that ApkUtils starts for an APK file, its package lookups and its system-app rule, and the
 * helpers for context, display density, MIME types, files and debug assertions. Robolectric
 * shadows capture the started activities, fake the free space and make a log tag loggable.
 */
package com.qihoo.gamecenter.sdkdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.qihoo.gamecenter.sdkdownload.utils.ApkUtils;
import com.qihoo.gamecenter.sdkdownload.utils.AppContext;
import com.qihoo.gamecenter.sdkdownload.utils.Assertions;
import com.qihoo.gamecenter.sdkdownload.utils.DisplayUtils;
import com.qihoo.gamecenter.sdkdownload.utils.FileUtils;
import com.qihoo.gamecenter.sdkdownload.utils.MimeTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilsTest {

    @Test
    public void installerIntentForAnApkFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "game.apk");
        // Only the file's existence matters to the result here: the same call on a missing path
        // returns false.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        assertTrue(ApkUtils.installApk(app, apk.getPath()));
        // The shadow captures the intent instead of launching anything: a VIEW of the file URI
        // with the APK MIME type, aimed at the package installer and flagged NEW_TASK because it
        // starts from an application context.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("file://" + apk.getPath(), intent.getDataString());
        assertEquals("com.android.packageinstaller", intent.getComponent().getPackageName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity variant starts the same install for a result under the given request code.
        assertTrue(ApkUtils.installApkForResult(activity, apk.getPath(), 7));
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertFalse(ApkUtils.installApk(app, apk.getPath() + ".missing"));
    }

    @Test
    public void packageQueries() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(ApkUtils.getPackageInfo(app, app.getPackageName()));
        // An unknown package gives null rather than an exception.
        assertNull(ApkUtils.getPackageInfoWithFlags(app, "no.such.pkg", 0));
        assertFalse(ApkUtils.isValidApk(new File(app.getCacheDir(), "none.apk").getPath()));
        ApplicationInfo ai = new ApplicationInfo();
        ai.flags = ApplicationInfo.FLAG_SYSTEM;
        ai.publicSourceDir = "/system/app/Installer.apk";
        // FLAG_SYSTEM with a path under /system/app counts as a system app; the same flag with a
        // path elsewhere does not, and neither does an ApplicationInfo with no flags.
        assertTrue(ApkUtils.isSystemApp(ai));
        ai.publicSourceDir = "/data/dataapp/Installer.apk";
        assertFalse(ApkUtils.isSystemApp(ai));
        assertFalse(ApkUtils.isSystemApp(new ApplicationInfo()));
    }

    @Test
    public void helpers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null context makes AppContext fall back to the Robolectric application.
        AppContext.setContext(null);
        assertEquals(app, AppContext.getContext());
        // dpToPx rounds to nearest by adding 0.5 before truncating: at density 2.75, 10 dp is
        // 27.5, plus 0.5 gives 28.
        assertEquals((int) (10 * app.getResources().getDisplayMetrics().density + 0.5f), DisplayUtils.dpToPx(10));
        // Normalising trims spaces, lowercases, and drops the parameters after ';'; null stays
        // null.
        assertEquals("text/html", MimeTypeUtils.normalizeMimeType(" Text/HTML; charset=UTF-8"));
        assertNull(MimeTypeUtils.normalizeMimeType(null));

        File dir = new File(app.getFilesDir(), "d/e");
        assertTrue(FileUtils.makeDirectories(dir.getPath()));
        File file = new File(dir, "f.bin");
        Files.write(file.toPath(), new byte[3]);
        assertTrue(FileUtils.fileExists(file.getPath()));
        assertEquals(3, FileUtils.getFileSize(file.getPath()));
        assertTrue(FileUtils.chmod(file, "644"));
        // Without registered StatFs stats even 1 fails, and after registering 100 free blocks for
        // the folder the same check passes.
        assertFalse(FileUtils.testWriteAccess(dir.getPath(), 1));
        ShadowStatFs.registerStats(dir, 100, 100, 100);
        assertTrue(FileUtils.testWriteAccess(dir.getPath(), 1));
        assertTrue(FileUtils.deleteFile(file.getPath()));
        // A second delete of the same path reports false.
        assertFalse(FileUtils.deleteFile(file.getPath()));

        // While the tag is not loggable at DEBUG the failed condition is ignored; once it is, the
        // same call throws a RuntimeException whose message is a fixed prefix plus the text.
        Assertions.assertCondition(false, "quiet when not debugging");
        ShadowLog.setLoggable("QHGameSDK", Log.DEBUG);
        try {
            Assertions.assertCondition(false, "loud");
            // AssertionError is not a RuntimeException, so it escapes the catch and fails the test
            // if nothing was thrown.
            throw new AssertionError("no assert");
        } catch (RuntimeException expected) {
            assertEquals("com.qihoo.gamecenter assert  loud", expected.getMessage());
        }
    }
}
