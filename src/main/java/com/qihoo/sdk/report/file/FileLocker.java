/*
 * Provides a lock per file path that excludes both other threads in this process and other
 * processes. Each path gets one shared single-permit Semaphore from a static map, which serialises
 * threads. A FileChannel lock on a .lock file excludes other processes, since file locks are held
 * per process. Callers get an instance from openLock or forPath, call tryLock or lock, and then
 * call unlock and close. When performance level 4 is set, only the semaphore is used and no file
 * is touched.
 */
package com.qihoo.sdk.report.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * 文件锁。进程内和多进程都使用文件锁。
 */
public class FileLocker implements java.io.Closeable {

    private RandomAccessFile lockFile = null;
    private java.nio.channels.FileChannel channel = null;
    private java.nio.channels.FileLock lock = null;
    private String path;
    /**
     * Maps path to Semaphore. Every instance for the same path shares one semaphore, even though
     * forPath creates a new instance on each call.
     */
    private static HashMap semaphores = new HashMap();
    private Semaphore semaphore;

    private boolean enabled = true;

    private FileLocker(String path) {
        this.path = path;

        enabled = !QHConfig.isPerformanceLevel(4);

        open();
    }

    private void open() {
        if (semaphores.containsKey(this.path)) {
            semaphore = (Semaphore) semaphores.get(this.path);
        } else {
            semaphore = new Semaphore(1);
            semaphores.put(this.path, semaphore);
        }

        // The semaphore is registered before this check, so in-process exclusion still holds when
        // file locking is off.
        if (!enabled) {
            return;
        }

        try {
            File lockFile = new File(path);
            if (!lockFile.getParentFile().exists()) {
                lockFile.getParentFile().mkdirs();
            }
            if (!lockFile.exists()) {
                try {
                    lockFile.createNewFile();
                } catch (IOException e) {
                    CommonUtil.logException("FL", "", e);
                }
            }

            this.lockFile = new RandomAccessFile(this.path, "rw");
            channel = this.lockFile.getChannel();
        } catch (FileNotFoundException e) {
            CommonUtil.logException("FL", "", e);
        }
    }

    /**
     * 尝试获取文件锁，成功返回true。
     *
     * @throws InterruptedException
     */
    public boolean tryLock() throws InterruptedException {

        try {
            // Waits for the in-process permit before trying the file lock, so only the file part
            // is non-blocking. The permit stays taken when false is returned, so callers must
            // still call unlock.
            semaphore.acquire();

            if (!enabled) {
                return true;
            }

            CommonUtil.logDebug("FL", "tryLock");

            if (channel == null) {
                open();
            }

            try {
                if (channel != null) {
                    // FileChannel.tryLock returns null when another process holds the lock.
                    // Exceptions, such as an overlapping lock within this process, also give
                    // false.
                    lock = channel.tryLock();
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

            if (lock != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return false;
    }


    /**
     * 获取文件锁。直到成功获取才返回。
     *
     * @throws IOException
     * @throws InterruptedException
     */
    public void lock() throws IOException, InterruptedException {
        try {
            semaphore.acquire();

            if (!enabled) {
                return;
            }

            CommonUtil.logDebug("FL", "lock");

            if (channel == null) {
                open();
            }
            // Blocks until every other process has released its lock on the file.
            lock = channel.lock();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 释放文件锁。
     */
    public void unlock() {
        // lock is null after a failed tryLock, so in that case only the permit is released.
        if (enabled && lock != null) {

            CommonUtil.logDebug("FL", "unlock");

            try {
                lock.release();
                lock = null;
            } catch (Exception e) {
            }
        }

        synchronized (semaphore) {
            // Releasing only when no permit is available keeps the count at most one, so a second
            // unlock call does not let two threads in.
            if (semaphore.availablePermits() == 0) {
                semaphore.release();
            }
        }
    }

    /**
     * Closing the channel also releases any file lock still held through it; the semaphore is left
     * untouched.
     */
    public synchronized void close() {
        if (!enabled) {
            return;
        }

        if (channel != null) {
            CommonUtil.logDebug("FL", "close");
            try {
                channel.close();
                channel = null;
            } catch (Exception e) {
            }
        }

        if (lockFile != null) {
            try {
                lockFile.close();
                lockFile = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        close();
    }


    private static String lockDir = "";

    public static synchronized FileLocker forPath(String path) {
        return new FileLocker(path);
    }

    public static String getLockPath(Context ctx, String file) {
        // Computed once per process and cached in lockDir. External storage is used when it is
        // mounted and its dcsdk directory is available; otherwise the app's internal files
        // directory is used.
        if (TextUtils.isEmpty(lockDir)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File fl = ctx.getExternalFilesDir("dcsdk");
                if (null == fl) {
                    lockDir = ctx.getFilesDir().getPath() + File.separator + "dcsdk";
                } else {
                    lockDir = fl.getPath();
                }
            } else {
                lockDir = ctx.getFilesDir().getPath() + File.separator + "dcsdk";
            }
            FileUtil.ensureDir(lockDir);
        }

        // Example: file "report" gives <lockDir>/report.lock.
        return lockDir + File.separator + file + ".lock";
    }


    public static FileLocker openLock(Context ctx, String file) {
        return forPath(getLockPath(ctx, file));
    }
}
