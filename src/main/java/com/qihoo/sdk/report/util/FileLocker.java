/*
 * Combines an in-process Semaphore per lock path with a java.nio FileLock on a .lock file, so both
 * threads and processes are serialized on the same name. openLock resolves a path under a cached
 * "dcsdk" directory and builds a locker. Callers pair lock(), or a tryLock() that returned true,
 * with unlock(); close() then drops the channel and file. Lockers for the same path share one
 * semaphore through the static map, and the permit is held for as long as the file lock. When
 * performance level 4 is configured, enabled is false and only the semaphore is used.
 */
package com.qihoo.sdk.report.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public final class FileLocker implements Closeable
{
    /**
     * Resolved once by getLockPath and reused by later calls; empty means not yet resolved.
     */
    private static String lockDir = "";
    /**
     * Keyed by lock path. Each value is a one-permit Semaphore shared by every FileLocker on that
     * path.
     */
    private static HashMap semaphores = new HashMap();
    private RandomAccessFile file = null;
    private FileChannel channel = null;
    private FileLock fileLock = null;
    private boolean enabled = true;
    private Semaphore semaphore;
    private String path;

    private FileLocker(String path)
    {
        this.path = path;
        // When the config reports performance level 4, no file is opened or locked.
        enabled = !QHConfig.isPerformanceLevel(4);
        openFile();
    }

    public static String getLockPath(Context context, String name)
    {
        if (TextUtils.isEmpty(lockDir))
        {
            // Uses app-specific external storage when it is mounted. Falls back to the internal
            // files dir when it is not, or when getExternalFilesDir returns null. Example: name
            // "report" gives lockDir + "/report.lock".
            if ("mounted".equals(Environment.getExternalStorageState()))
            {
                File file = context.getExternalFilesDir("dcsdk");
                if (file == null)
                    lockDir = context.getFilesDir().getPath() + File.separator + "dcsdk";
                else
                    lockDir = file.getPath();
            }
            else
                lockDir = context.getFilesDir().getPath() + File.separator + "dcsdk";

            ReportStorage.ensureDir(lockDir);
        }

        return lockDir + File.separator + name + ".lock";
    }

    /**
     * 根据锁名获取的锁对象
     */
    public static FileLocker openLock(Context context, String name)
    {
        String lockPath = getLockPath(context, name);
        return create(lockPath);
    }

    /**
     * Synchronized on the class so that two threads creating the first locker for a path do not
     * each put their own semaphore into the map.
     */
    public synchronized static FileLocker create(String path)
    {
        return new FileLocker(path);
    }

    private void openFile()
    {
        // Also runs from lock/tryLock when the channel could not be opened earlier; the lookup
        // then returns the existing semaphore.
        if (semaphores.containsKey(path))
            semaphore = (Semaphore) semaphores.get(path);
        else
        {
            semaphore = new Semaphore(1);
            semaphores.put(path, semaphore);
        }

        if (enabled)
        {
            try
            {
                File file = new File(path);
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();

                // A createNewFile failure is only logged; opening in "rw" mode below also creates
                // the file if it is absent.
                if (!file.exists())
                {
                    try
                    {
                        file.createNewFile();
                    }
                    catch (Throwable e)
                    {
                        CommonUtil.logError("FL", "", e);
                    }
                }

                this.file = new RandomAccessFile(path, "rw");
                channel = this.file.getChannel();
            }
            catch (Throwable e)
            {
                // On failure channel stays null. tryLock then reports false, while lock returns
                // holding only the semaphore.
                CommonUtil.logError("FL", "", e);
            }
        }
    }

    /**
     * 不等待文件锁，获取失败时返回false
     */
    public final boolean tryLock()
    {
        try
        {
            boolean suc = true;

            try
            {
                // This waits for the in-process permit even though the file lock below is only
                // tried.
                semaphore.acquire();

                if (!enabled)
                    return suc;

                CommonUtil.logDebug("FL", "tryLock");

                if (channel == null)
                    openFile();

                try
                {
                    fileLock = channel == null ? null : channel.tryLock();
                }
                catch (Throwable e)
                {
                    fileLock = null;
                }

                // The permit is returned here, so a false result leaves nothing held.
                if (fileLock == null)
                {
                    semaphore.release();
                    suc = false;
                }
            }
            catch (Exception e)
            {
                // Exceptions such as InterruptedException from acquire leave through sneakyThrow
                // unchecked.
                throw e;
            }

            return suc;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * 阻塞，直到真正获得该文件的锁
     */
    public final void lock()
    {
        try
        {
            try
            {
                // The permit serializes threads in this process; channel.lock() then waits for any
                // other process holding the file.
                semaphore.acquire();
                if (enabled)
                {
                    synchronized (semaphore)
                    {
                        CommonUtil.logDebug("FL", "lock");
                        if (channel == null)
                            openFile();

                        if (channel != null)
                            fileLock = channel.lock();
                    }
                }
            }
            catch (Exception e)
            {
                throw e;
            }
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public final void unlock()
    {
        synchronized (semaphore)
        {
            // Releasing only when no permit is free keeps the count at most one, even if unlock
            // runs without a matching lock.
            if (semaphore.availablePermits() == 0)
                semaphore.release();

            if (enabled && fileLock != null)
            {
                CommonUtil.logDebug("FL", "unlock");
                try
                {
                    // If release throws, the failure is swallowed and fileLock keeps its
                    // reference.
                    fileLock.release();
                    fileLock = null;
                }
                catch (Throwable e)
                {
                }
            }
        }
    }

    /**
     * Closing the channel also drops any FileLock taken through it. The semaphore permit is left
     * as it is.
     */
    public final synchronized void close()
    {
        if (enabled)
        {
            if (channel != null)
            {
                CommonUtil.logDebug("FL", "close");
                try
                {
                    channel.close();
                    channel = null;
                }
                catch (Throwable e)
                {
                }
            }

            if (file != null)
            {
                try
                {
                    file.close();
                    file = null;
                }
                catch (Throwable e)
                {
                }
            }
        }
    }

    /**
     * Closes the channel and file when a locker is collected without close having been called.
     */
    protected final void finalize()
    {
        try
        {
            super.finalize();
            close();
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    // 重新抛出受检异常而无需声明
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
