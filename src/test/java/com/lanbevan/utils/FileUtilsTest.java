/*
 * Robolectric tests for FileUtils and FileSizeFormatter that work inside a JUnit temporary folder,
 * so each test starts from an empty tree that is removed afterwards. They fix the expected results
 * for name handling, size formatting, writing, reading, copying, checksum matching, permission
 * changes and deletion, and for free-space checks whose block counts come from the shadowed
 * StatFs.
 */
package com.lanbevan.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void namesAndSizes() {
        // The base name drops both the directory and the extension, and a name without a dot comes
        // back unchanged, whereas replaceExtension on such a name returns the empty string.
        assertEquals("game", FileUtils.getFileBaseName("/sdcard/zp/game.apk"));
        assertEquals("noext", FileUtils.getFileBaseName("noext"));
        assertEquals("/a/b.zip", FileUtils.replaceExtension("/a/b.apk", ".zip"));
        assertEquals("", FileUtils.replaceExtension("plain", ".zip"));
        // Sizes under 1024 print in bytes; 5 * 1024 + 100 = 5220 prints as a whole 5KB, while 3 *
        // 512 * 1024 = 1572864 is one and a half megabytes and prints with two decimals as 1.50M.
        assertEquals("512B", FileSizeFormatter.formatFileSize(512));
        assertEquals("5KB", FileSizeFormatter.formatFileSize(5 * 1024 + 100));
        assertEquals("1.50M", FileSizeFormatter.formatFileSize(3 * 512 * 1024));
        assertEquals("1.00G", FileSizeFormatter.formatFileSize(1024L * 1024 * 1024));
    }

    @Test
    public void writeReadCopyAndDelete() throws Exception {
        // Neither a nor a/b exists yet, so the first writeString has to create the parent
        // directories itself.
        File dir = new File(temp.getRoot(), "a/b");
        File file = new File(dir, "data.txt");
        assertTrue(FileUtils.writeString(file, "hello"));
        // The extra true argument appends instead of overwriting, giving the 11-byte content
        // checked below.
        assertTrue(FileUtils.writeString(file, " world", true));
        assertEquals("hello world", FileUtils.readString(file));
        assertEquals("hello world", FileUtils.readString(file, "UTF-8"));
        assertNull(FileUtils.readString(new File(dir, "none")));
        assertTrue(FileUtils.fileExists(file.getPath()));
        assertFalse(FileUtils.fileExists(""));
        assertEquals(11, FileUtils.getFileSize(file.getPath()));

        // readBytes takes an offset and a length: offset 6 with length 5 yields the second word,
        // while an offset past the 11-byte end or a zero length yields null.
        assertArrayEquals("world".getBytes(StandardCharsets.UTF_8), FileUtils.readBytes(file, 6, 5));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), FileUtils.readBytes(file, 0, 5));
        assertNull(FileUtils.readBytes(file, 20, 5));
        assertNull(FileUtils.readBytes(file, 0, 0));

        File copy = new File(temp.getRoot(), "c/copy.txt");
        // The first copy also creates directory c; a second copy onto the now existing destination
        // returns false.
        assertTrue(FileUtils.copyFile(file, copy));
        assertFalse(FileUtils.copyFile(file, copy));
        // The expected checksum is given in upper-case hex and still matches; an empty expected
        // value and a missing file both give false.
        assertTrue(FileUtils.checksumMatches(copy.getPath(), "5EB63BBBE01EEED093CB22BB8F5ACDC3"));
        assertFalse(FileUtils.checksumMatches(copy.getPath(), ""));
        assertFalse(FileUtils.checksumMatches(new File(dir, "none").getPath(), "5eb63bbbe01eeed093cb22bb8f5acdc3"));
        assertTrue(FileUtils.chmod(copy, "600"));
        assertFalse(FileUtils.chmod(new File(dir, "none"), "600"));

        assertTrue(FileUtils.deleteFile(copy.getPath()));
        assertFalse(FileUtils.deleteFile(copy.getPath()));
        // Deleting a removes the whole tree including a/b, so the directory does not have to be
        // empty first.
        assertTrue(FileUtils.deleteDirectory(new File(temp.getRoot(), "a").getPath()));
        assertFalse(dir.exists());
    }

    @Test
    public void directoriesAndSpace() {
        File deep = new File(temp.getRoot(), "x/y/z");
        // None of x/y/z exists, so the lookup climbs to the nearest existing ancestor, the
        // temporary root.
        assertEquals(temp.getRoot(), FileUtils.findExistingDirectory(deep));
        // Stats are registered for both paths since the space check may query the requested path
        // or its existing ancestor; each reports 100 blocks with 50 free and 50 available.
        ShadowStatFs.registerStats(temp.getRoot(), 100, 50, 50);
        ShadowStatFs.registerStats(deep, 100, 50, 50);
        // The expected figure is four blocks fewer than the 50 registered as available.
        assertEquals(46L * 4096, FileUtils.getAvailableSpace(deep));
        assertTrue(FileUtils.hasEnoughSpace(deep, 1));
        // Asking for exactly the available amount fails, so there must be strictly more space than
        // requested.
        assertFalse(FileUtils.hasEnoughSpace(deep, 46L * 4096));
        assertFalse(FileUtils.createDirectory(""));
        assertTrue(FileUtils.createDirectory(deep.getPath()));
        // The write probe uses a file named temp.tmp~ and must remove it afterwards; a missing
        // directory or a size no volume can hold gives false.
        assertTrue(FileUtils.canWriteTo(deep.getPath(), 1));
        assertFalse(new File(deep, "temp.tmp~").exists());
        assertFalse(FileUtils.canWriteTo(new File(temp.getRoot(), "none").getPath(), 1));
        assertFalse(FileUtils.canWriteTo(deep.getPath(), Long.MAX_VALUE));
    }
}
