/*
 * Exercises the storage layer under the report directory: the ReportStorage file helpers and their
 * free-space check, the LineFile line queue, and FileLocker. FileLocker is tested across threads
 * and against a lock held through another channel. setUp registers fake StatFs figures for the
 * base directory, so free-space checks have numbers to read under Robolectric. Each new LineFile
 * is a fresh view of the same path, so counts and reads reflect what earlier instances wrote.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.sdk.report.util.FileLocker;
import com.qihoo.sdk.report.util.LineFile;
import com.qihoo.sdk.report.util.ReportConfig;
import com.qihoo.sdk.report.util.ReportStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private Application app;
    private String dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = ReportStorage.getReportDir(app);
        // Registers 1000 total, free and available blocks for the base directory; without these,
        // the writes' free-space check would have no figures to read.
        ShadowStatFs.registerStats(ReportStorage.getBaseDir(app), 1000, 1000, 1000);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void storageWritesReadsCopiesAndDeletes() {
        assertTrue(new File(dir).isDirectory());
        assertTrue(dir.endsWith("/" + ReportConfig.dirName));
        assertEquals("a/b", ReportStorage.joinPath("a/", "b"));
        String path = ReportStorage.joinPath(dir, "w/data");
        assertTrue(ReportStorage.writeFile(path, "hello"));
        assertEquals("hello", ReportStorage.readFile(path));
        // A limit of 0 reads the whole file.
        assertEquals("hello", ReportStorage.readFileLimited(path, 0));
        String other = ReportStorage.joinPath(dir, "w/other");
        ReportStorage.overwriteFile(other, " world");
        // The source comes first and the target second: the contents of other are added to path,
        // followed by a newline.
        assertTrue(ReportStorage.appendFile(other, path));
        assertEquals("hello world\n", ReportStorage.readFile(path));
        // A limit of 5 returns only the first five characters, "hello".
        assertEquals("hello", ReportStorage.readFileLimited(path, 5));
        String big = ReportStorage.joinPath(dir, "w/big");
        ReportStorage.overwriteFile(big, "x".repeat(3000));
        // 3000 characters are cut down to the 2000-character limit.
        assertEquals(2000, ReportStorage.readFileLimited(big, 2000).length());
        String copy = ReportStorage.joinPath(dir, "c/copy");
        assertTrue(ReportStorage.copyFile(path, copy));
        // Copying onto a target that already exists fails, so the second copy returns false.
        assertFalse(ReportStorage.copyFile(path, copy));
        assertTrue(ReportStorage.deleteFile(copy));
        assertFalse(new File(copy).exists());

        long minFree = ReportConfig.minFreeSpace;
        // With the required free space at Long.MAX_VALUE, no write can pass the check; the old
        // value is restored right after.
        ReportConfig.minFreeSpace = Long.MAX_VALUE;
        assertFalse(ReportStorage.writeFile(path, "no room"));
        ReportConfig.minFreeSpace = minFree;
    }

    @Test
    public void lineFileQueue() {
        String path = ReportStorage.joinPath(dir, "lines");
        new LineFile(path).appendLine(bytes("one"));
        new LineFile(path).appendLine(bytes("two"));
        new LineFile(path).appendLine(bytes("three"));
        LineFile lines = new LineFile(path);
        // Three appends through separate instances give three lines, indexed from 0.
        assertEquals(3, lines.getLineCount());
        assertArrayEquals(bytes("two"), lines.readLine(1));
        assertArrayEquals(bytes("three"), lines.readLastLine());
        assertTrue(lines.replaceLastLine(bytes("THREE")));
        // Removing the first line through a new instance drops "one", so "two" moves to index 0.
        assertTrue(new LineFile(path).deleteFirstLine());
        lines = new LineFile(path);
        assertEquals(2, lines.getLineCount());
        assertArrayEquals(bytes("two"), lines.readLine(0));
        assertArrayEquals(bytes("THREE"), lines.readLine(1));
        // After close, the instance reports zero lines instead of rereading the file.
        lines.close();
        assertEquals(0, lines.getLineCount());
        // Two deletes empty the remaining two lines, "two" and "THREE"; the count then reads 0.
        new LineFile(path).deleteFirstLine();
        new LineFile(path).deleteFirstLine();
        assertEquals(0, new LineFile(path).getLineCount());
    }

    @Test
    public void fileLockExcludesOthers() throws Exception {
        assertTrue(FileLocker.getLockPath(app, "q").endsWith("/q.lock"));
        FileLocker first = FileLocker.openLock(app, "q");
        first.lock();
        final AtomicBoolean got = new AtomicBoolean();
        Thread other = new Thread(() -> {
            FileLocker second = FileLocker.openLock(app, "q");
            second.lock();
            got.set(true);
            second.unlock();
            second.close();
        });
        other.start();
        // After 200 ms the second thread should still be waiting, because the first holds the
        // lock.
        Thread.sleep(200);
        assertFalse(got.get());
        first.unlock();
        // Waits up to five seconds for the other thread to take the lock once it is released.
        other.join(5000);
        assertTrue(got.get());
        assertTrue(first.tryLock());
        first.unlock();

        // held by another process: refused, and the next try is not kept waiting
        RandomAccessFile elsewhere = new RandomAccessFile(FileLocker.getLockPath(app, "q"), "rw");
        // A lock taken on the same file through a separate channel must make tryLock return false
        // while it is held.
        FileLock held = elsewhere.getChannel().lock();
        assertFalse(first.tryLock());
        held.release();
        elsewhere.close();
        // tryLock runs on a daemon thread with a five-second bound, so a call that hangs fails the
        // test instead of blocking it.
        FutureTask<Boolean> again = new FutureTask<Boolean>(first::tryLock);
        Thread trying = new Thread(again);
        trying.setDaemon(true);
        trying.start();
        assertTrue(again.get(5, TimeUnit.SECONDS));
        first.unlock();
        first.close();

        // a lock file that can't be opened still locks within the process
        FileLocker unopened = FileLocker.create(dir);
        unopened.lock();
        unopened.unlock();
    }
}
