/*
 * Base for a file cache kept in one directory: external storage when it is mounted, otherwise the
 * app cache directory. A subclass supplies the subdirectory name and a size cap in MB. Files are
 * named after the last path segment of their url, written first under a .tmp name from
 * reserveTmpPath and then moved into place by commitFile. Reads through getCachedFile and commits
 * both reset a file's modification time. trimCache deletes the oldest files when the directory
 * passes the cap or the volume has under 1 MB free.
 */
package com.qihoo.gamecenter.sdk.suspend.cache.local;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public abstract class BaseFileCache {
    protected boolean external = false;
    protected String cacheDir = null;
    protected Context context;
    protected int maxSizeMb = 10;

    /**
     * setup runs here, before any subclass constructor body, so getSubDirName and getMaxSizeMb
     * must not depend on subclass fields.
     */
    public BaseFileCache(Context context) {
        this.context = context;
        this.setup();
    }

    /**
     * Keeps everything after the last slash, so "a/b/photo.png" maps to "photo.png", and two urls
     * ending in the same segment share one cache file.
     */
    private String getFileName(String url) {
        String[] sitems = url.split("/");
        return sitems[sitems.length - 1];
    }

    private String getTmpFileName(String url) {
        String[] sitems = url.split("/");
        return sitems[sitems.length - 1] + ".tmp";
    }

    /**
     * The directory and the external flag are decided on the first call with a context and then
     * reused, even if storage is mounted or unmounted later.
     */
    public String getCacheDir() {
        if (this.context == null) {
            return null;
        } else if (!TextUtils.isEmpty(this.cacheDir)) {
            return this.cacheDir;
        } else {
            this.external = Environment.getExternalStorageState().equals("mounted");
            if (this.external) {
                this.cacheDir = Environment.getExternalStorageDirectory().toString() + "/360gamecentersdk/.cache";
            } else {
                this.cacheDir = this.context.getCacheDir().toString();
            }

            String subDir = this.getSubDirName();
            if (!TextUtils.isEmpty(subDir)) {
                this.cacheDir = this.cacheDir + "/" + subDir;
            }

            File file = new File(this.cacheDir);
            file.mkdirs();
            NetworkUtils.ensureWritable(this.cacheDir);
            return this.cacheDir;
        }
    }

    public String getCachedFile(String filename, boolean touch) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        } else {
            try {
                String localPath = this.getCacheDir() + "/" + filename;
                if ((new File(localPath)).exists()) {
                    if (touch) {
                        this.touchFile(localPath);
                    }
                    return localPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public String getCachedFileByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            String filename = this.getFileName(url);
            return this.getCachedFile(filename, true);
        }
    }

    public String buildCachePath(String filename) {
        return TextUtils.isEmpty(filename) ? null : this.getCacheDir() + "/" + filename;
    }

    public String getCachePathByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            String filename = this.getFileName(url);
            return this.buildCachePath(filename);
        }
    }

    public String getTmpPath(String filename) {
        return TextUtils.isEmpty(filename) ? null : this.getCacheDir() + "/" + filename + ".tmp";
    }

    public String reserveTmpPath(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        } else if (!this.hasSpaceFor(10L)) {
            return null;
        } else {
            String dir = this.getCacheDir();
            String localPath = dir + "/" + this.getTmpFileName(filename);
            return localPath;
        }
    }

    /**
     * Reports the free space of the whole volume in whole MB. For example, 2,621,440 blocks of
     * 4096 bytes gives 10240. Returns 0 before getCacheDir has set cacheDir, with no context, or
     * when StatFs fails.
     */
    private long getAvailableSize() {
        if (!TextUtils.isEmpty(this.cacheDir) && this.context != null) {
            try {
                File root = null;
                if (this.external) {
                    root = Environment.getExternalStorageDirectory();
                } else {
                    root = Environment.getDataDirectory();
                }

                StatFs statFs = new StatFs(root.getPath());
                double availableBlocks = (double) statFs.getAvailableBlocks();
                double blockSize = (double) statFs.getBlockSize();
                return (long) (availableBlocks * blockSize / 1048576.0D);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0L;
        } else {
            return 0L;
        }
    }

    public boolean hasSpaceFor(long size) {
        // A size of zero or less always passes. Otherwise the volume needs strictly more than size
        // + 1 MB free, so a size of 10 needs at least 12. getCacheDir runs first because
        // getAvailableSize reports 0 while cacheDir is unset.
        if ((float) size <= 0.0F) {
            return true;
        } else {
            this.getCacheDir();
            return this.getAvailableSize() <= size + 1L ? false : true;
        }
    }

    private boolean trimCache(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File dir = new File(path);
            File[] flist = dir.listFiles();
            boolean first = true;
            if (flist != null && flist.length > 0) {
                int length = flist.length;
                int dirSize = 0;

                for (int i = 0; i < length; ++i) {
                    // dirSize sums in bytes only the files directly inside the directory. It is
                    // compared with the cap in bytes, which is 104,857,600 for the 100 MB image
                    // cache.
                    dirSize = (int) ((long) dirSize + flist[i].length());
                }

                if (dirSize > this.maxSizeMb * 1024 * 1024 || 1L > this.getAvailableSize()) {
                    // About 40% of the files plus one are counted, and the loop below runs through
                    // index deleteCount inclusive. With 10 files deleteCount is 5, so the six
                    // oldest are deleted.
                    int deleteCount = (int) ((double) flist.length * 0.4D + 1.0D);

                    // 按修改时间从旧到新排序，先删除最旧的文件
                    Arrays.sort(flist, new FileTimeComparator());

                    for (int i = 0; i <= deleteCount && i < flist.length; ++i) {
                        if (flist[i] != null) {
                            DebugLog.log("LocalBaseFileCache", "removeCache delete=" + flist[i].getName());
                            flist[i].delete();
                            flist[i] = null;
                        }
                    }

                    // 删除剩余的空文件
                    for (int i = 0; i < flist.length; ++i) {
                        if (flist[i] != null && flist[i].length() <= 0L) {
                            flist[i].delete();
                            flist[i] = null;
                        }
                    }
                }

                // Returns false only when files were present and free space is at most the cap in
                // MB. An empty or unlistable directory returns true.
                if (this.getAvailableSize() <= (long) this.maxSizeMb) {
                    first = false;
                }
            }

            return first;
        }
    }

    public void setup() {
        this.maxSizeMb = this.getMaxSizeMb();
        this.trimCache(this.getCacheDir());
    }

    public String commitFile(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        } else if (1L > this.getAvailableSize()) {
            return null;
        } else {
            String dir = this.getCacheDir();
            String target = dir + "/" + filename;
            try {
                String tmppath = this.getTmpPath(filename);
                File tmp = new File(tmppath);
                File f = new File(target);
                // Any existing copy is removed first so the moved file can take its name.
                if (f.exists()) {
                    f.delete();
                }

                FileUtils.moveFile(tmp, f);
                tmp.delete();

                // Touching the committed file makes it the newest entry before trimming, so the
                // file just written is among the last to be deleted.
                touchFile(target);
                trimCache(getCacheDir());
                return target;
            } catch (IOException e) {
                DebugLog.log("LocalBaseFileCache", e);
                return null;
            }
        }

    }

    public String commitByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            String filename = this.getFileName(url);
            return this.commitFile(filename);
        }
    }

    private void touchFile(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        try {
            File file = new File(localPath);
            file.setLastModified(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FileTimeComparator implements Comparator<File> {
        private FileTimeComparator() {
        }

        public int compare(File file, File newFile) {
            // Orders files by ascending modification time, so after sorting, index 0 is the least
            // recently written or read file.
            return file.lastModified() > newFile.lastModified() ? 1 : (file.lastModified() == newFile.lastModified() ? 0 : -1);
        }
    }

    protected abstract String getSubDirName();

    protected abstract int getMaxSizeMb();
}
