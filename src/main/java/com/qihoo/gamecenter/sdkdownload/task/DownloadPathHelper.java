/*
 * Builds the local path for a download: a fixed folder under the app cache directory, the task's
 * file name, and the URL's extension or .apk. If the folder fails a write-and-free-space test, it
 * tries up to ten numbered variants. It returns null when none of them is usable.
 */
package com.qihoo.gamecenter.sdkdownload.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.AppContext;
import com.qihoo.gamecenter.sdkdownload.utils.ExtensionUtils;
import com.qihoo.gamecenter.sdkdownload.utils.FileUtils;
import com.qihoo.gamecenter.sdkdownload.utils.Logger;

import java.io.File;

/**
 * Function: supply download manager to get download file path
 */
public class DownloadPathHelper {
    static DownloadPathHelper instance = new DownloadPathHelper();

    public static DownloadPathHelper getInstance() {
        return instance;
    }

    /**
     * Example: fileName "game", no extension in the URL and a failed access test give
     * <dir>/game.apk first. It then tries game_0.apk through game_9.apk, and the first one that is
     * writable or does not yet exist is returned.
     */
    public String resolveFilePath(DownloadTask info,
                                  boolean useExternalStorage, boolean include) {
        String downloadDir = this.getDownloadDir();
        String fileBaseName = this.getFileBaseName(info);
        String fileExtension = this.getFileExtension(info);

        String filePath = downloadDir + "/" + fileBaseName + fileExtension;

        File m = new File(filePath);
        // The test writes a temp file in the parent folder and also requires strictly more free
        // space than info.requiredBytes.
        boolean can = FileUtils.testWriteAccess(m.getParent(),
                info.requiredBytes);
        if (!can) {
            boolean found = false;
            int i = 0;
            // The loop ends at the first usable name or once i reaches 10, so at most ten
            // candidates are checked.
            while (true) {
                if (i < 10) {
                    filePath = downloadDir + "/" + fileBaseName + "_" + i
                            + fileExtension;
                    File file = new File(filePath);
                    // A candidate qualifies when it is missing or already writable. The folder's
                    // free space is not tested again here.
                    if (file.canWrite() || !file.exists()) {
                        found = true;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (!found) {
                Logger.log("DownloadPathHelper", "no writable file name in " + downloadDir);
                filePath = null;
            }
        }
        return filePath;
    }

    private String getFolderName(DownloadTask info) {
        String name = "360Download";
        return name;
    }

    private String getCacheDirPath(DownloadTask info) {
        String path = null;

        {
            path = AppContext.getContext().getCacheDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * 根据url获取文件名后，不带后缀
     *
     * @param info
     * @return
     */
    private String getFileBaseName(DownloadTask info) {
        return info.fileName;
    }

    /**
     * according url,get file extension;
     *
     * @param info
     * @return
     */
    private String getFileExtension(DownloadTask info) {
        String ext = ExtensionUtils.getExtension(info.url);
        // A null or empty extension becomes .apk. Otherwise the value is appended as returned,
        // with no dot added here.
        if (TextUtils.isEmpty(ext)) {
            return ".apk";
        }
        return ext;
    }

    /**
     * get data download path on system
     *
     * @return
     */
    public String getDownloadDir() {
        String parentDirPath = getCacheDirPath(null);
        String folderName = getFolderName(null);
        // The folder is created before the path is returned, so callers get a path whose directory
        // exists when mkdirs succeeds.
        ensureDirectory(parentDirPath, folderName);
        String dirPath = parentDirPath + "/" + folderName;
        return dirPath;
    }

    /**
     * check directory is exist .if not exist to mkdirs
     *
     * @param parentDirPath
     * @param folderName
     */
    public static void ensureDirectory(String parentDirPath, String folderName) {
        if (parentDirPath == null || folderName == null) {
            return;
        }
        String path = parentDirPath + "/" + folderName;
        File dir = new File(path);
        // chmod 755 runs only for a newly created folder, so an existing folder keeps its mode.
        if (!dir.exists()) {
            dir.mkdirs();
            FileUtils.chmod(dir, "755");
        }
    }

}
