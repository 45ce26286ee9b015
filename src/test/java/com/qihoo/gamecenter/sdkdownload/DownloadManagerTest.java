/*
 * Tests DownloadManager against a LocalServer with a fast and a slow APK route. Each download
 * returns a DownloadTask whose future the test waits on, and the listener records done and failed
 * events from the download threads. The tests cover saving into the default folder or a given
 * path, a failure on an unresolvable host, cancelling before the transfer ends, and the URL and
 * path helpers that choose the file name.
 */
package com.qihoo.gamecenter.sdkdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.gamecenter.sdk.common.http.LocalServer;
import com.qihoo.gamecenter.sdk.common.util.UrlUtils;
import com.qihoo.gamecenter.sdkdownload.task.DownloadManager;
import com.qihoo.gamecenter.sdkdownload.task.DownloadPathHelper;
import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.AppContext;
import com.qihoo.gamecenter.sdkdownload.utils.ExtensionUtils;
import com.qihoo.gamecenter.sdkdownload.utils.download.BaseTask;
import com.qihoo.gamecenter.sdkdownload.utils.download.DownloadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private LocalServer server;
    private Application app;
    /**
     * Copy-on-write because the listener runs on download threads while the test thread reads the
     * list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onDownloadDone(DownloadTask task) {
            heard.add("done " + task.savePath);
        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            heard.add("failed " + task.url);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset so AppContext falls back to this test's Robolectric application.
        AppContext.setContext(null);
        server = new LocalServer()
                .on("/game.apk", (exchange, body) -> LocalServer.reply(exchange, 200, new byte[]{'P', 'K', 3, 4}))
                .on("/slow.apk", (exchange, body) -> {
                    // Keeps the transfer open long enough for cancelTask to run before it
                    // completes.
                    Thread.sleep(500);
                    LocalServer.reply(exchange, 200, new byte[]{1});
                });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A cancelled future throws at get; the 800 ms sleep then outlasts the slow route's 500 ms, so
     * any late write or listener call happens before the checks.
     */
    private static void await(DownloadTask task) throws Exception {
        try {
            task.future.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.CancellationException e) {
            Thread.sleep(800);
        }
    }

    @Test
    public void downloadsIntoTheDefaultFolderOrTheGivenPath() throws Exception {
        String dir = app.getCacheDir().getAbsolutePath() + "/360Download";
        // Free space is registered for the default folder so the plain name is used; without it
        // the path helper picks a numbered fallback, as pathsAndNames shows.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        DownloadTask task = DownloadManager.getInstance().startDownload(server.url("/game.apk?from=zp"), null, listener);
        await(task);
        // The name comes from the URL path with its query dropped and the .apk extension kept.
        assertEquals(dir + "/game.apk", task.savePath);
        assertEquals(4, Files.readAllBytes(new File(task.savePath).toPath()).length);
        assertEquals(BaseTask.STATUS_DONE, task.status);

        File given = new File(app.getFilesDir(), "games/zp.apk");
        // A given path is used as is, with its missing games folder created; with no listener,
        // nothing is recorded.
        await(DownloadManager.getInstance().startDownload(server.url("/game.apk"), given.getPath(), null));
        assertTrue(given.exists());

        // The .invalid top-level domain never resolves, so this task ends failed.
        DownloadTask failing = DownloadManager.getInstance().startDownload("http://no-such-host.invalid/x.apk", given.getPath() + "2", listener);
        await(failing);
        assertEquals(BaseTask.STATUS_FAILED, failing.status);
        // Only the first and last downloads had a listener, so exactly two events were heard, done
        // before failed.
        assertEquals("[done " + dir + "/game.apk, failed http://no-such-host.invalid/x.apk]", heard.toString());
    }

    @Test
    public void cancelledDownloadIsDropped() throws Exception {
        File target = new File(app.getFilesDir(), "slow.apk");
        DownloadTask task = DownloadManager.getInstance().startDownload(server.url("/slow.apk"), target.getPath(), listener);
        DownloadManager.getInstance().cancelTask(task);
        // cancelTask sets CANCELLED synchronously.
        assertEquals(BaseTask.STATUS_CANCELLED, task.status);
        await(task);
        // A cancelled task leaves no target file and fires neither listener event.
        assertFalse(target.exists());
        assertTrue(heard.isEmpty());
        // A null task is ignored without an exception.
        DownloadManager.getInstance().cancelTask(null);
    }

    @Test
    public void pathsAndNames() {
        // getFileName keeps the last path segment without extension, query or fragment; a URL with
        // no path gives an empty name.
        assertEquals("game", UrlUtils.getFileName("http://h/a/game.apk?v=1#top"));
        assertEquals("", UrlUtils.getFileName("http://h"));
        // The extension comes from the last path segment only, so dots in the folder and the query
        // are ignored.
        assertEquals(".apk", ExtensionUtils.getExtension("http://h/a.b/game.apk?x=1.2"));
        assertEquals("", ExtensionUtils.getExtension("http://h/a.b/game"));

        DownloadPathHelper helper = DownloadPathHelper.getInstance();
        String dir = helper.getDownloadDir();
        assertEquals(app.getCacheDir().getAbsolutePath() + "/360Download", dir);
        // getDownloadDir also creates the folder.
        assertTrue(new File(dir).isDirectory());
        DownloadTask task = new DownloadTask();
        task.url = "http://h/hero";
        task.fileName = "hero";
        // no free space known: the first fallback name is taken
        assertEquals(dir + "/hero_0.apk", helper.resolveFilePath(task, false, false));
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        // Once free space is known, the plain name plus .apk is used.
        assertEquals(dir + "/hero.apk", helper.resolveFilePath(task, false, false));
        DownloadPathHelper.ensureDirectory(dir, "sub");
        assertTrue(new File(dir, "sub").isDirectory());
        // A null parent is tolerated without throwing.
        DownloadPathHelper.ensureDirectory(null, "sub");
    }
}
