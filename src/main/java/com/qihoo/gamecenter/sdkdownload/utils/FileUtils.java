/*
 * Static helpers for file checks around downloads: existence, size, deletion, directory creation,
 * chmod through a shell process, and free space from StatFs. testWriteAccess combines them. It
 * writes a temp file in a folder, checks free space there, and then retries removing the temp
 * file.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * Walks up through the parents until one is an existing directory, and returns null when no
     * ancestor up to the root is one.
     */
    public static File findExistingDirectory(File dir) {
        File parent = dir;
        while (parent != null) {
            if (parent.isDirectory() && parent.exists()) {
                return parent;
            }
            parent = parent.getParentFile();
        }
        return parent;
    }

    public static long getAvailableSpace(File f) {
        long result = 0L;
        if (null == f) {
            return result;
        }
        File dir = findExistingDirectory(f);
        if (dir.exists()) {
            StatFs statFs = new StatFs(dir.getPath());
            // Four blocks are held back from the count; e.g. 1000 free blocks of 4096 bytes give
            // 996 × 4096 = 4,079,616 bytes.
            long availableBlocks = ((long) statFs.getAvailableBlocks()) - 4;
            result = availableBlocks * ((long) statFs.getBlockSize());
        }
        return result;
    }

    public static boolean hasEnoughSpace(File f, long requiredBytes) {
        long availableSpace = getAvailableSpace(f);
        // The comparison is strict, so exactly requiredBytes free still counts as not enough.
        return availableSpace > requiredBytes;
    }

    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    public static long getFileSize(String filePath) {
        long result = 0;
        if (filePath == null) {
            return result;
        }
        File file = new File(filePath);
        // File.length gives 0 for a missing file, so a missing file and an empty one both return
        // 0.
        result = file.length();
        return result;
    }

    public static boolean deleteFile(String path) {
        boolean result = false;
        if (TextUtils.isEmpty(path) || path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        // Only regular files are deleted; a directory or a missing path returns false.
        if (file.isFile() && file.exists()) {
            result = file.delete();
        }
        return result;
    }

    public static boolean ensureParentDirectory(File f) {
        boolean result = true;

        // An existing file returns true without looking at its parent.
        if (!f.exists()) {
            File parent = f.getParentFile();
            if (parent.exists()) {
                return result;
            } else {
                result = parent.mkdirs();
            }
        }
        return result;
    }

    public static boolean chmod(File file, String perms) {
        boolean result = false;

        try {
            if (file != null && file.exists()) {
                Process process = Runtime.getRuntime().exec(
                        "chmod " + perms + " " + file.getAbsolutePath());
                // Success means the chmod process exited with status 0; a null or missing file, or
                // any exception, leaves false.
                result = process.waitFor() == 0;
                process.destroy();
            }
        } catch (Exception ex) {

        }

        return result;

    }

    public static boolean makeDirectories(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }

        File dir = new File(dirPath);
        // Any existing path, file or folder, returns true without further checks.
        if (!dir.exists()) {
            return dir.mkdirs();
        }

        return true;
    }

    public static boolean testWriteAccess(String path, long requiredBytes) {
        boolean result = false;
        FileWriter testWriter = null;
        File tempFile = null;

        try {
            File targetDir = new File(path);
            // A missing or read-only folder returns false without writing anything.
            if (targetDir.exists() && targetDir.canWrite()) {
                tempFile = new File(targetDir, "temp.tmp~");
                testWriter = new FileWriter(tempFile);
                testWriter.write("");
                // The temp file only proves that writing works; once it is written, the result
                // depends on free space alone.
                result = hasEnoughSpace(targetDir, requiredBytes);
            }
        } catch (IOException ioe) {
            result = false;
        } finally {
            if (testWriter != null) {
                try {
                    testWriter.close();
                } catch (Throwable t) {
                    if (Logger.isDebug()) {
                        t.printStackTrace();
                    }
                }
            }

            if (tempFile != null) {
                int count = 0;
                try {
                    // Deletion is tried at most four times, with a 100 ms sleep after each failed
                    // try. The returned result does not depend on whether the removal succeeds.
                    while (tempFile.exists() && count < 4) {
                        tempFile.delete();

                        if (tempFile != null && tempFile.exists()) {
                            try {
                                Thread.sleep(100);
                            } catch (Throwable t) {
                                if (Logger.isDebug()) {
                                    t.printStackTrace();
                                }
                            }
                        } else {
                            break;
                        }

                        count++;
                    }
                } catch (Throwable t) {
                    if (Logger.isDebug()) {
                        t.printStackTrace();
                    }
                }
            }
        }

        return result;
    }
}
