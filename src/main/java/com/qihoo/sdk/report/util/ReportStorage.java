/*
 * Holds file helpers for the reporting SDK. They find and create the base, cache and report
 * directories, and read, write, append, copy and delete files. Errors are mostly turned into log
 * calls and false or empty results. The directory paths are cached in static fields that start
 * from QHConfig.getBasePath(). When the base path is null, getBaseDir picks external storage once,
 * if it is mounted and passes a one-time write probe, and otherwise uses the app's internal files
 * directory. writeFile depends on that base path being set: getAvailableSpace reads it and reports
 * -1 while it is null.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.sdk.report.QHConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Random;

/**
 * 文件操作(包括sd卡操作)
 */
public final class ReportStorage {
    /**
     * Set once the external-storage write probe has run, whether it passed or failed, so the probe
     * runs at most once per process.
     */
    static boolean sdCardTested = false;
    /**
     * These paths start from QHConfig.getBasePath(). Null means "derive it on first use".
     */
    private static String cacheDirPath = QHConfig.getBasePath();
    private static String baseDirPath = QHConfig.getBasePath();
    // 是否可写
    private static boolean externalWritable = true;

    /**
     * 获取内部缓存目录路径(会自动创建目录)
     *
     * @param ctx 上下文
     * @return String
     */
    public static String getCacheDir(Context ctx) {
        // With no configured path, the cache directory is fixed under the internal files
        // directory. On every call the directory is re-created if it has gone missing.
        if (cacheDirPath == null) {
            cacheDirPath = joinPath(ctx.getFilesDir().getAbsolutePath(), ReportConfig.dirName);
            ensureDir(cacheDirPath);
        } else {
            ensureDir(cacheDirPath);
        }
        return cacheDirPath;
    }

    public static String getReportDir(Context ctx) {
        // The report directory is always the dirName subdirectory of the base directory, created
        // on demand.
        String baseDir = getBaseDir(ctx);
        String reportDir = joinPath(baseDir, ReportConfig.dirName);
        ensureDir(reportDir);
        return reportDir;
    }

    public static String getBaseDir(Context ctx) {
        // The first resolved base path is kept for the rest of the process, even if storage state
        // changes later.
        if (baseDirPath == null) {
            // isSdCardWritable returns true for any mounted storage, even when the probe fails. In
            // that case getSdCardPath returns null and the fallback below picks the internal files
            // directory.
            if (isSdCardWritable()) {
                String sdCardPath = getSdCardPath();
                if (sdCardPath == null) {
                    sdCardPath = ctx.getFilesDir().getAbsolutePath();
                }
                baseDirPath = sdCardPath;
            } else {
                baseDirPath = ctx.getFilesDir().getAbsolutePath();
            }
        }
        return baseDirPath;
    }

    private static boolean isSdCardWritable() {
        boolean ok = false;
        String state = Environment.getExternalStorageState();
        if (!TextUtils.isEmpty(state)) {
            ok = state.equals(Environment.MEDIA_MOUNTED);
            if (ok) {
                // The probe creates a file with a three-character random name, writes one byte,
                // and deletes it. Any Throwable along the way marks external storage as not
                // writable.
                if (!sdCardTested) {
                    // 写入测试
                    FileOutputStream fos = null;
                    try {
                        Random random = new Random();
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < 3; i++) {
                            // Each character is drawn from the 62-letter alphanumeric alphabet, so
                            // collisions with existing files are unlikely but possible.
                            buffer.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                                    .charAt(random.nextInt(62)));
                        }
                        String data = buffer.toString();
                        String path = joinPath(android.os.Environment.getExternalStorageDirectory()
                                .getAbsolutePath(), ReportConfig.dirName);

                        File dirFile = new File(path);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        File file = new File(path + data);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        fos = new FileOutputStream(file);
                        fos.write("a".getBytes());
                        fos.flush();
                        //　写入成功
                        fos.close();
                        deleteSafely(file);
                    } catch (Throwable err) {
                        CommonUtil.logDebug("ReportEnv", "SD卡存在但是，应用无法往SD卡里写数据" + err.toString());
                        Log.w("ReportEnv", "SD卡存在但是，应用无法往SD卡里写数据" + err.toString());
                        // Once cleared, this flag is never set back, so getSdCardPath returns null
                        // for the rest of the process.
                        externalWritable = false;
                    } finally {
                        sdCardTested = true;
                        CommonUtil.closeQuietly(fos);
                    }
                }
            }
        }
        return ok;
    }

    /**
     * 获取sdcard路径，如果不可写就返回null
     *
     * @return String
     */
    private static String getSdCardPath() {
        String ret = null;
        try {
            String state = Environment.getExternalStorageState();
            if (!TextUtils.isEmpty(state) && state.equals(Environment.MEDIA_MOUNTED)) {
                File fd = Environment.getExternalStorageDirectory();
                // The storage must be mounted and must not have failed the probe. Before the probe
                // has run, the flag is still at its initial true.
                if (externalWritable) {
                    ret = fd.toString();
                }
            }
        } catch (Throwable err) {
        }
        return ret;
    }

    /**
     * 得到文件全路径
     *
     * @param basePath 基本路径
     * @param fileName 文件名
     * @return String
     */
    public static String joinPath(String basePath, String fileName) {
        // Example: ("/data/x", "a.txt") and ("/data/x/", "a.txt") both give "/data/x/a.txt". A
        // null base gives "/a.txt".
        String base = basePath == null ? "" : basePath;
        String name = fileName == null ? "" : fileName;
        StringBuffer sb = new StringBuffer(base);
        if (!base.endsWith("/")) {
            sb.append('/');
        }
        sb.append(name);
        return sb.toString();
    }

    /**
     * 创建路径
     *
     * @param path 文件路径
     * @return 是否成功
     */
    public static boolean ensureDir(String path) {
        File f = new File(path);
        // Returns true if the directory already exists, false if a non-directory file takes the
        // path, and otherwise the result of mkdirs.
        return f.isDirectory() ? true : (f.exists() ? false : f.mkdirs());
    }

    /**
     * 获取SD卡可用空间
     *
     * @return SD卡可用空间(-1表示不可以用)
     */
    public static long getAvailableSpace() {
        // Returns -1 when the base path has not been resolved or StatFs fails. The block size is a
        // long, so the product does not overflow int. Example: 4096-byte blocks × 1000 free blocks
        // = 4,096,000.
        long space = -1;
        if (baseDirPath != null) {
            try {
                StatFs stat = new StatFs(baseDirPath);
                long blockSize = stat.getBlockSize();
                space = blockSize * stat.getAvailableBlocks();
            } catch (Throwable err) {
                CommonUtil.logError("ReportEnv", "", err);
            }
        }
        return space;
    }

    /**
     * 复制文件
     *
     * @param src 源文件
     * @param dst 目标文件路径
     * @return 是否复制成功
     */
    public static boolean copyFile(String src, String dst) {
        boolean ret = false;
        try {
            File srcFile = new File(src);
            File dstFile = new File(dst);
            // An existing destination is never overwritten; the method returns false. A missing
            // source or a source that is a directory also returns false.
            if (srcFile.exists() && !dstFile.exists()) {
                File dstDir = dstFile.getParentFile();
                if (!dstDir.exists()) {
                    dstDir.mkdirs();
                }
                // 源文件不是目录时才复制
                if (!srcFile.isDirectory()) {
                    doCopyFile(srcFile, dstFile);
                    // ret becomes true only if doCopyFile returns without throwing, which includes
                    // passing its final length check.
                    ret = true;
                }
            }
        } catch (Throwable err) {
            CommonUtil.logError("ReportEnv", "", err);
        }
        return ret;
    }

    /**
     * 进入文件拷贝
     *
     * @param srcFile 源文件
     * @param dstFile 目标文件
     * @throws java.io.IOException IOException
     */
    private static void doCopyFile(File srcFile, File dstFile) throws IOException {
        if (dstFile.exists() && dstFile.isDirectory()) {
            throw new IOException("Destination '" + dstFile + "' exists but is a directory");
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(dstFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            // The copy moves in chunks of at most 256 KiB. Example: a 600 KiB file takes chunks of
            // 256, 256 and 88 KiB. pos advances by what transferFrom actually moved, so a short
            // transfer is retried from the new position.
            long bufSize = 256 * 1024;
            while (pos < size) {
                count = (size - pos) > bufSize ? bufSize : (size - pos);
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            CommonUtil.closeQuietly(output);
            CommonUtil.closeQuietly(fos);
            CommonUtil.closeQuietly(input);
            CommonUtil.closeQuietly(fis);
        }
        // The channels are closed before this check. A length mismatch throws, which copyFile
        // turns into false.
        if (srcFile.length() != dstFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + dstFile + "'");
        }
        // The destination gets the source's modification time.
        dstFile.setLastModified(srcFile.lastModified());
    }


    /**
     * 文件追加内容
     *
     * @param srcFilePath    源文件全路径
     * @param appendFilePath 追加的文件全路径
     * @return 是否成功
     */
    public static boolean appendFile(String srcFilePath, String appendFilePath) {
        // ret starts true and is set false when either file is missing, either path is a
        // directory, or any step throws.
        boolean ret = true;
        BufferedWriter destBW = null;
        OutputStreamWriter destOSW = null;
        FileOutputStream destFOS = null;
        InputStreamReader srcISR = null;
        FileInputStream srcFIS = null;
        BufferedReader srcBR = null;
        String line = null;
        try {
            File src = new File(srcFilePath);
            File dest = new File(appendFilePath);
            if (src.exists() && dest.exists()) {
                if (!src.isDirectory() && !dest.isDirectory()) {
                    destFOS = new FileOutputStream(appendFilePath, true); // append模式
                    destOSW = new OutputStreamWriter(destFOS);
                    destBW = new BufferedWriter(destOSW);

                    srcFIS = new FileInputStream(srcFilePath);
                    srcISR = new InputStreamReader(srcFIS);
                    srcBR = new BufferedReader(srcISR);
                    // A line break goes before the appended text only when the destination already
                    // holds at least 10 bytes. Shorter files are joined directly.
                    if (dest.length() >= 10) {
                        destBW.newLine();
                    }
                    // readLine strips line terminators, and each line is written back followed by
                    // the platform line separator. The result always ends with a newline, and CRLF
                    // input is normalized.
                    while ((line = srcBR.readLine()) != null) {
                        destBW.append(line);
                        destBW.newLine();
                    }
                    destBW.flush();

                } else {
                    ret = false;
                }

            } else {
                ret = false;
            }

        } catch (Throwable err) {
            ret = false;
            CommonUtil.logError("ReportEnv", "", err);
        } finally {
            // Wrappers are closed before their underlying streams. closeQuietly is given every
            // object, including ones still null when an early step failed.
            CommonUtil.closeQuietly(srcBR);
            CommonUtil.closeQuietly(srcISR);
            CommonUtil.closeQuietly(srcFIS);
            CommonUtil.closeQuietly(destBW);
            CommonUtil.closeQuietly(destOSW);
            CommonUtil.closeQuietly(destFOS);
        }
        return ret;
    }

    /**
     * 删除一个文件
     *
     * @param path 文件路径
     * @return 是否删除成功
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        CommonUtil.logDebug("ReportEnv", "删除文件" + path);
        return deleteSafely(file);
    }

    /**
     * 读取文件内容
     *
     * @param filePath 文件路径
     * @param count    最多读取字节数
     * @return String
     */
    public static String readFileLimited(String filePath, long count) {
        String ret = "";
        try {
            byte[] data = readBytes(filePath, count);
            // Bytes are decoded with the platform default charset. readBytes never returns null,
            // so any failure yields "".
            ret = new String(data);
        } catch (Throwable err) {
            CommonUtil.logError("ReportEnv", "", err);
        }
        return ret;
    }

    /**
     * 读取文件内容
     *
     * @param filePath 文件路径
     * @param maxSize  最多读取字节数
     * @return byte[]
     */
    private static byte[] readBytes(String filePath, long maxSize) {
        byte[] buf = null;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // A missing file is created, along with its parent directories, and an empty result is
            // returned. Reading therefore has the side effect of creating the file.
            if (!file.exists()) {
                try {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                } catch (Throwable err) {
                }
                buf = new byte[0];
            } else {
                // Files larger than ReportConfig.getMaxCacheSize() are not read at all; they are
                // deleted and an empty array is returned.
                if (file.length() <= ReportConfig.getMaxCacheSize()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        byte[] tmpBuf = new byte[1024];
                        int bytesRead = 0;
                        // 按已读总数限制，最多读取maxSize字节
                        while ((bytesRead = fis.read(tmpBuf, 0, maxSize > 0 ? (int) Math.min(tmpBuf.length, maxSize - baos.size()) : tmpBuf.length)) > 0) {
                            baos.write(tmpBuf, 0, bytesRead);
                            // This stops after the first read only when that read returns maxSize
                            // bytes, which can happen only when maxSize is 1024 or less. Example:
                            // maxSize 500 reads 500 bytes and breaks.
                            if (bytesRead < maxSize || maxSize <= 0) {
                                continue;
                            }
                            break;
                        }
                        buf = baos.toByteArray();
                    } catch (Throwable err) {
                        CommonUtil.logError("ReportEnv", "", err);
                        // A read error deletes the file as well as returning an empty array.
                        deleteSafely(file);
                        buf = new byte[0];
                    } finally {
                        CommonUtil.closeQuietly(fis);
                        CommonUtil.closeQuietly(baos);
                    }
                } else {
                    // 超过规定长度则删除文件
                    CommonUtil.logDebug("ReportEnv", "超出缓存大小限制:" + ReportConfig.getMaxCacheSize());
                    deleteSafely(file);
                    buf = new byte[0];
                }
            }
        } else {
            buf = new byte[0];
        }
        return buf;
    }



    /**
     * 写文件
     * @param filePath 文件路径
     * @param content 文件内容
     * @return 是否成功
     */
    public static boolean writeFile(String filePath, String content) {
        boolean ret = false;
        try {
            // A null content throws NullPointerException here, and so does a bare file name with
            // no parent inside writeBytes. Both are caught, and the method returns false.
            ret = writeBytes(filePath, content.getBytes());
        } catch (Throwable err) {
            CommonUtil.logError("ReportEnv", "", err);
        }
        return ret;
    }

    /**
     * 写文件
     *
     * @param filePath 文件路径
     * @param data     文件内容
     * @return 是否成功
     */

    private static boolean writeBytes(String filePath, byte[] data) {
        boolean ret = false;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                CommonUtil.logDebug("ReportEnv", "开始创建文件" + filePath);
                File f = new File(filePath);
                try {
                    f.createNewFile();
                    CommonUtil.logDebug("ReportEnv", "文件" + filePath + "创建成功");
                } catch (Throwable e) {
                    CommonUtil.logError("ReportEnv", "", e);
                }
            }

            // The write happens only if the base-directory volume has more free space than
            // ReportConfig.getMinFreeSpace(). While the base path is unset, the space reads as -1.
            if (data != null && getAvailableSpace() > ReportConfig.getMinFreeSpace()) {
                FileOutputStream fos = null;
                try {
                    // false opens the file in truncate mode, so the previous content is replaced,
                    // not appended to.
                    fos = new FileOutputStream(filePath, false);
                    fos.write(data);
                    fos.flush();
                    ret = true;
                } catch (Throwable err) {
                    CommonUtil.logDebug("ReportEnv", err.toString());
                } finally {
                    CommonUtil.closeQuietly(fos);
                }
            }
        }
        return ret;
    }


    /**
     * 删除文件(直接删除失败时先重命名再删除)
     *
     * @param file 删除文件
     * @return 是否删除成功
     */
    public static boolean deleteSafely(File file) {
        boolean ret = false;
        try {
            // Directories and missing files are not touched, and the method returns false.
            if (!file.isDirectory() && file.exists()) {
                try {
                    ret = file.delete();
                    if (ret) {
                        return ret;
                    }
                } catch (Throwable err) {
                    // 直接删除失败
                }

                // If a plain delete fails, the file is renamed to temp_ plus the current
                // millisecond time in the same directory and then deleted. If the rename works but
                // the delete fails, the original name is freed and the temp file stays behind.
                String tmpName = "temp_" + System.currentTimeMillis();
                File tmpFile = new File(file.getParentFile(), String.valueOf(tmpName));
                if (file.renameTo(tmpFile)) {
                    // 重命名成功,尝试删除重命名后的文件
                    ret = tmpFile.delete();
                }
            }
        } catch (Throwable err) {
            CommonUtil.logError("ReportEnv", "", err);
        }
        return ret;
    }

    /***
     * 直接覆盖写入文件(不使用FileOutputStream(xxx,true))
     *
     * @param path
     *            写入文件路径
     * @param values
     *            写入文件内容
     *
     */
    public static void overwriteFile(String path, String values) {
        FileOutputStream fos = null;
        try {
            if (TextUtils.isEmpty(path)) {

                return;
            }
            // A null values string throws NullPointerException here. It is caught and logged like
            // any other failure.
            byte[] buf = values.getBytes();
            if (buf == null) {

                return;
            }

            File file = new File(path);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            // Truncate mode: the file's whole content is replaced with buf.
            fos = new FileOutputStream(path, false);
            fos.write(buf);
            fos.flush();
        } catch (Throwable err) {
            CommonUtil.logError("ReportEnv", "setContent", err);
        } finally {
            CommonUtil.closeQuietly(fos);
        }
    }

    /***
     * 读取文件内容(超过1M则删除文件)
     *
     * @param path
     *            文件路径
     *
     */
    public static String readFile(String path) {
        String result = "";
        ByteArrayOutputStream slfBos = null;
        FileInputStream fis = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return result;
            }

            File file = new File(path);
            // Unlike readBytes, a missing file is not created; the result is just "".
            if (file.exists()) {

                // 1M
                if (file.length() > 1024 * 1024) {
                    deleteSafely(file);
                    return result;
                }
                slfBos = new ByteArrayOutputStream();
                fis = new FileInputStream(path);

                byte[] buf = new byte[1024];
                int count;
                while ((count = fis.read(buf)) > 0) {
                    slfBos.write(buf, 0, count);
                }
                // Decoded with the platform default charset, the same as readFileLimited.
                result = new String(slfBos.toByteArray());
            }
        } catch (Throwable err) {
            CommonUtil.logError("ReportEnv", "getContent", err);
        } finally {
            CommonUtil.closeQuietly(fis);
            CommonUtil.closeQuietly(slfBos);
        }
        return result;
    }
}
