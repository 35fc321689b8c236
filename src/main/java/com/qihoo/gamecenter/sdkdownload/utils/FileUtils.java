/*
 * File system helpers for the downloader: existence, length and delete checks, directory creation,
 * mode changes through a chmod process, and free-space and writability tests. checkWritable
 * combines them. It confirms the directory exists and is writable, proves this by writing a
 * temporary file, then compares free space with the required size and deletes the temporary file
 * afterwards.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    public FileUtils() {
    }

    public static File getExistingDirectory(File dir) {
        // Walks up through parent directories until one exists, so space can be measured for a
        // path not yet created; it returns null when none exists.
        for (File f = dir; null != f; f = f.getParentFile()) {
            if (null != f && f.isDirectory() && f.exists()) {
                return f;
            }
        }
        return null;
    }

    public static long getAvailableSpace(File dir) {
        if (null == dir) {
            return 0L;
        }

        File f = getExistingDirectory(dir);
        if (f == null || !f.exists()) {
            return 0L;
        }
        StatFs stat = new StatFs(f.getPath());
        long blockSize = (long) stat.getBlockSize();
        // Four blocks are held back as a margin; e.g. 100 free blocks of 4096 bytes give 96 * 4096
        // = 393216 bytes. With fewer than four free blocks the result is negative.
        long availableBlocks = (long) stat.getAvailableBlocks() - 4L;
        return availableBlocks * blockSize;
    }

    public static boolean hasEnoughSpace(File dir, long size) {
        long avail = getAvailableSpace(dir);
        // The comparison is strict, so free space exactly equal to the size counts as not enough,
        // and a size of 0 still needs one spare byte.
        return avail > size;
    }

    public static boolean fileExists(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        File f = new File(file);
        return f.exists();
    }

    public static long getFileLength(String file) {
        if (null == file) {
            return 0L;
        }
        File f = new File(file);
        // File.length gives 0 for a missing file, so missing and empty files look the same here.
        return f.length();
    }

    public static boolean deleteFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        if (null != file && 0 != file.length()) {
            File f = new File(file);
            if (f.isFile() && f.exists()) {
                return f.delete();
            }
        }
        return false;
    }

    public static boolean ensureParentDirectory(File file) {
        // Creates missing parents only when the file itself is absent, and reports true when they
        // already exist.
        if (!file.exists()) {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                return dir.mkdirs();
            }
        }
        return true;
    }

    public static boolean chmod(File file, String mode) {
        try {
            if (null != file && file.exists()) {
                String cmd = "chmod " + mode + " " + file.getAbsolutePath();
                // Runs chmod and waits for it; true means the command ran and finished, whatever
                // its exit status. The three process streams are closed even if waitFor throws.
                Process process = Runtime.getRuntime().exec(cmd);
                try {
                    process.waitFor();
                } finally {
                    process.getOutputStream().close();
                    process.getInputStream().close();
                    process.getErrorStream().close();
                }
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean makeDirectories(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File f = new File(dir);
        if (!f.exists()) {
            return f.mkdirs();
        }

        return true;
    }

    public static boolean checkWritable(String directory, long size) {
        FileWriter fileWriter = null;
        File tempFile = null;
        File path = null;

        boolean result;
        try {
            path = new File(directory);
            // A missing or read-only directory fails before anything is written.
            if (!path.exists() || !path.canWrite()) {
                return false;
            }

            // 写入临时文件以确认目录可写
            tempFile = new File(path, "temp.tmp~");
            // A small fixed file named temp.tmp~ is written; an IOException here makes the method
            // return false. The finally block closes the writer and removes the file.
            fileWriter = new FileWriter(tempFile);
            fileWriter.write("abc");
            // Space is checked only after the test write succeeded.
            return hasEnoughSpace(path, size);
        } catch (IOException e) {
            result = false;
        } finally {
            if (null != fileWriter) {
                try {
                    fileWriter.close();
                } catch (Throwable e) {
                    if (DebugUtils.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            if (tempFile != null) {
                try {
                    int count = 0;
                    // Deletion is tried up to four times with a 100 ms pause after each failure;
                    // after the fourth failure the file is left in place.
                    while (tempFile.exists()) {
                        if (count >= 4 || tempFile.delete()) {
                            break;
                        }

                        if (tempFile.exists()) {
                            try {
                                Thread.sleep(100L);
                            } catch (Throwable t) {
                                if (DebugUtils.isDebug()) {
                                    t.printStackTrace();
                                }
                            }
                        }
                        ++count;
                    }

                } catch (Throwable t) {
                    if (DebugUtils.isDebug()) {
                        t.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
