/*
 * Pairs a per-path in-process Semaphore with an OS file lock on a .lock file, so that threads and
 * processes take turns. Callers get an instance from openLock or create, pair lock or tryLock with
 * unlock, and finally call close. Semaphores live in a static map keyed by path, so separate
 * instances on one path share one permit. When ReportConfig flag 4 is set, only the semaphore is
 * used and no file is opened.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.qpush.report.ReportConfig;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class LockFile implements Closeable {
    private Semaphore semaphore;
    private RandomAccessFile lockFile = null;
    private FileChannel channel = null;
    private FileLock lock = null;

    private static String lockDir = "";
    private String path;
    private boolean lockingEnabled = true;

    private LockFile(String path) {
        this.path = path;
        this.lockingEnabled = !ReportConfig.isFlagSet(4);
        open();
    }

    /**
     * Entries are never removed, so every path ever locked keeps its Semaphore for the life of the
     * process.
     */
    private static HashMap semaphores = new HashMap();

    private void open() {
        if (semaphores.containsKey(this.path)) {
            semaphore = (Semaphore) semaphores.get(path);
        } else {
            semaphore = new Semaphore(1);
            semaphores.put(path, semaphore);
        }

        if (!lockingEnabled) {
            return;
        }
        try {
            File lockfile = new File(path);
            // Creates any missing parent directories and an empty lock file. A failure is logged
            // and leaves channel null, so open is tried again on the next lock call.
            if (!lockfile.getParentFile().exists()) {
                lockfile.getParentFile().mkdirs();
            }
            if(!lockfile.exists()){
                try {
                    lockfile.createNewFile();
                } catch (Throwable e) {
                    CommonUtil.logException("FL", "", e);
                }
            }
            lockFile = new RandomAccessFile(path, "rw");
            channel = lockFile.getChannel();
        } catch (Throwable t) {
            CommonUtil.logException("FL", "", t);
        }
    }

    public boolean tryLock() {
        boolean ret = false;
        try {
            // The permit is taken before the file lock and is still held when false is returned
            // below, so the caller must call unlock in every case.
            semaphore.acquire();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        if (!lockingEnabled) {
            return true;
        }
        CommonUtil.logDebug("FL", "tryLock");
        if (null == channel) {
            open();
        }
        try {
            if (null == channel) {
                return false;
            }
            // FileChannel.tryLock returns null when another process holds the lock, which makes
            // this method return false.
            this.lock = channel.tryLock();
        } catch (Throwable e) {
            return false;
        }
        if (lock != null) {
            ret = true;
        }
        return ret;
    }

    public void lock() {
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        try {
            if (!lockingEnabled) {
                return;
            }
            CommonUtil.logDebug("FL", "lock");
            if (null == channel) {
                open();
            }
            // Blocks until the file lock is free; any failure, including interruption, is rethrown
            // unchecked, and one after the permit was taken gives it back.
            this.lock = channel.lock();
        } catch (Throwable t) {
            semaphore.release();
            throw sneakyThrow(t);
        }
    }

    public void unlock() {
        if (lockingEnabled && this.lock != null) {
            CommonUtil.logDebug("FL", "unlock");
            try {
                this.lock.release();
                this.lock = null;
            } catch (Throwable e) {
            }
        }

        synchronized (semaphore) {
            // The permit is released only when none is available, so an extra unlock cannot raise
            // the count above one.
            if (semaphore.availablePermits() == 0) {
                semaphore.release();
            }
        }
    }

    @Override
    public synchronized void close() {
        if (!lockingEnabled) {
            return;
        }
        if (channel != null) {
            CommonUtil.logDebug("FL", "close");
            try {
                channel.close();
                channel = null;
            } catch (Throwable e) {
            }
        }
        if (lockFile != null) {
            try {
                lockFile.close();
                lockFile = null;
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    /**
     * The directory is resolved once per process and cached. It is dcsdk under the external files
     * dir when storage is mounted and that dir exists, otherwise dcsdk under the internal files
     * dir. For example, the name report gives that directory plus /report.lock.
     */
    public static String getLockPath(Context context, String lockFileName) {
        if (TextUtils.isEmpty(lockDir)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File directory = context.getExternalFilesDir("dcsdk");
                if (null == directory) {
                    lockDir = context.getFilesDir().getPath() + File.separator + "dcsdk";
                } else {
                    lockDir = directory.getPath();
                }
            } else {
                lockDir = context.getFilesDir().getPath() + File.separator + "dcsdk";
            }
            ReportFiles.ensureDir(lockDir);
        }
        return lockDir + File.separator + lockFileName + ".lock";
    }

    public static LockFile openLock(Context context, String lockFileName) {
        return create(getLockPath(context, lockFileName));
    }

    public synchronized static LockFile create(String path) {
        return new LockFile(path);
    }

    /**
     * 不声明受检异常而直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the generic T lets checked exceptions such as InterruptedException escape
        // without a throws clause; the return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
