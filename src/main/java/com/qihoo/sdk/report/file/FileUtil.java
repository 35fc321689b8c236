/*
 * Chooses and creates the directories where report data is kept, and reads, writes, copies,
 * appends and deletes the files in them. getCachePath resolves a storage root once and keeps it in
 * a static field: external storage if it is mounted and a one-time probe write there succeeded,
 * otherwise the app's internal files directory. getAvailableSpace measures that same cached root,
 * so writeBytes can only enforce its free-space floor after getCachePath has run. readBytes and
 * writeBytes both create a missing file, and readBytes deletes files that exceed the configured
 * cache size or fail to read.
 */
package com.qihoo.sdk.report.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;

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

public class FileUtil {
    /**
     * Both path fields start from the configured base path; when that is null, each is derived
     * lazily on first use and then reused for the life of the process.
     */
    private static String appDataPath = QHConfig.getBasePath();
    private static String cachePath = QHConfig.getBasePath();
    /**
     * Set after the first probe in isExternalStorageWritable, so the probe write happens at most
     * once per process.
     */
    static boolean sdCardTested = false;
    /**
     * Stays true until a probe write throws; getExternalPathIfWritable reads it, so it only
     * reflects reality after isExternalStorageWritable has probed.
     */
    private static boolean sdCardWritable = true;

    public static String getDataPath(Context context) {
        // Both branches call ensureDir, so a directory deleted after the first call is recreated
        // on the next one.
        if (appDataPath == null) {
            appDataPath = joinPath(context.getFilesDir().getAbsolutePath(), ReportConfig.reportDirName);
            ensureDir(appDataPath);
        } else {
            ensureDir(appDataPath);
        }
        return appDataPath;
    }

    public static String getReportDir(Context context) {
        // Unlike getDataPath, the result is rebuilt on each call from the cached root, e.g. root
        // "/sdcard" gives "/sdcard/" plus reportDirName.
        String path = joinPath(getCachePath(context), ReportConfig.reportDirName);
        ensureDir(path);
        return path;
    }

    public static String getCachePath(Context context) {
        if (cachePath == null) {
            String path = null;
            // The probe must run before getExternalPathIfWritable, because that method trusts
            // sdCardWritable, which only changes during the probe.
            if (isExternalStorageWritable()) {
                path = getExternalPathIfWritable();
                if (path == null) {
                    path = getInternalFilesPath(context);
                }
            } else {
                path = getInternalFilesPath(context);
            }
            // Cached even when it falls back to internal storage, so storage mounted later is not
            // picked up.
            cachePath = path;
        }
        return cachePath;
    }

    private static String getInternalFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean isExternalStorageWritable() {
        String status = Environment.getExternalStorageState();
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        // The result reflects only the mounted state; a failed probe clears sdCardWritable but
        // this method still returns true.
        boolean writable = status.equals(Environment.MEDIA_MOUNTED);
        if (writable && !sdCardTested) {
            // Probe write access once by creating, writing and deleting a temporary file.
            FileOutputStream out = null;
            try {
                String str = randomString(3);
                String storagePath = joinPath(Environment.getExternalStorageDirectory().getAbsolutePath(), ReportConfig.reportDirName);
                File dir = new File(storagePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(storagePath + str);
                if (!file.exists()) {
                    file.createNewFile();
                }
                out = new FileOutputStream(file);
                out.write("a".getBytes());
                file.delete();
            } catch (Exception e) {
                CommonUtil.logDebug("ReportEnv", "SD卡存在但是，应用无法往SD卡里写数据" + e.toString());
                Log.w("ReportEnv", "SD卡存在但是，应用无法往SD卡里写数据" + e.toString());
                e.printStackTrace();
                // Any exception from creating the directory, creating the file or writing marks
                // external storage as unusable for the rest of the process.
                sdCardWritable = false;
            } finally {
                sdCardTested = true;
                CommonUtil.closeQuietly(out);
            }
        }
        return writable;
    }

    private static String randomString(int len) {
        String randomCode = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // nextInt(62) yields an index from 0 to 61, matching the 62 letters and digits in
            // randomCode.
            int number = random.nextInt(62);
            stringBuffer.append(randomCode.charAt(number));
        }
        return stringBuffer.toString();
    }

    private static String getExternalPathIfWritable() {
        String path = null;
        try {
            String status = Environment.getExternalStorageState();
            if (TextUtils.isEmpty(status)) {
                return null;
            }
            // External storage is used only when it is mounted and the earlier probe did not clear
            // sdCardWritable; any exception here yields null and the caller falls back to internal
            // storage.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                File dir = Environment.getExternalStorageDirectory();
                if (sdCardWritable) {
                    path = dir.toString();
                }
            }
        } catch (Exception e) {
        }
        return path;
    }

    public static String joinPath(String path1, String path2) {
        // Null parts become empty strings, so joinPath(null, null) returns "/".
        if (path1 == null) {
            path1 = "";
        }
        if (path2 == null) {
            path2 = "";
        }
        StringBuffer buffer = new StringBuffer(path1);
        // A separator is added only when missing: ("a", "b") and ("a/", "b") both give "a/b"; a
        // leading slash in path2 is kept, so ("a", "/b") gives "a//b".
        if (!path1.endsWith("/")) {
            buffer.append('/');
        }
        buffer.append(path2);
        return buffer.toString();
    }

    public static boolean ensureDir(String dir) {
        File file = new File(dir);
        if (file.isDirectory()) {
            return true;
        }
        if (!file.exists()) {
            return file.mkdirs();
        }
        // Reached when the path exists but is a regular file, which cannot be turned into a
        // directory.
        return false;
    }

    public static long getAvailableSpace() {
        long availBlocksBytes = -1;
        // Returns -1, meaning unknown, until getCachePath has set the root; writeBytes treats -1
        // as no limit.
        if (cachePath == null) {
            return availBlocksBytes;
        }
        try {
            StatFs stats = new StatFs(cachePath);
            int blockSize = stats.getBlockSize();
            long availableBlocks = stats.getAvailableBlocks();
            // blockSize is widened to long before multiplying, so 4096 bytes times 1,000,000
            // blocks gives 4,096,000,000 without int overflow.
            availBlocksBytes = blockSize * availableBlocks;
        } catch (Exception e) {
            CommonUtil.logException("ReportEnv", "", e);
        }
        return availBlocksBytes;
    }

    public static boolean copyFile(String sourceFile, String destinationFile) {
        try {
            File src = new File(sourceFile);
            File dest = new File(destinationFile);
            if (!src.exists()) {
                return false;
            }
            if (dest.exists()) {
                return false;
            }
            // A destination with no parent directory makes parent null, and the resulting
            // exception is caught below, returning false.
            File parent = dest.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // The parent directory is already created by this point even when the copy is then
            // refused.
            if (src.isDirectory()) {
                return false;
            }
            // The copied file keeps the source's modification time.
            copyFileChannels(src, dest, true);
            return true;
        } catch (Exception e) {
            CommonUtil.logException("ReportEnv", "", e);
            return false;
        }
    }

    private static void copyFileChannels(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        long size = 0;
        long pos = 0;
        long count = 0;
        try {
            if (destFile.exists() && destFile.isDirectory()) {
                throw new IOException("Destination '" + destFile + "' exists but is a directory");
            }
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            size = input.size();
            pos = 0;
            count = 0;
            while (pos < size) {
                // Copies in chunks of at most 256 KiB; a 600 KiB file takes chunks of 256, 256 and
                // 88 KiB.
                count = size - pos > 256 * 1024 ? 256 * 1024 : size - pos;
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            CommonUtil.closeQuietly(output);
            CommonUtil.closeQuietly(fos);
            CommonUtil.closeQuietly(input);
            CommonUtil.closeQuietly(fis);
        }
        // The length check runs after the channels are closed, so a short copy still fails with an
        // IOException after the partial file is written.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    public static boolean appendFile(String sourceFile, String destinationFile) {
        FileOutputStream fo = null;
        OutputStreamWriter outputStreamWriter = null;
        FileInputStream fi = null;
        InputStreamReader in = null;
        BufferedWriter bw = null;
        BufferedReader br = null;
        boolean isAppend = true;
        String line = "";
        try {
            File srcFile = new File(sourceFile);
            File dstFile = new File(destinationFile);
            // Both files must already exist as regular files; the destination is never created
            // here.
            if (!srcFile.exists() || !dstFile.exists() || srcFile.isDirectory() || dstFile.isDirectory()) {
                return false;
            }
            fo = new FileOutputStream(destinationFile, true);
            outputStreamWriter = new OutputStreamWriter(fo);
            bw = new BufferedWriter(outputStreamWriter);
            fi = new FileInputStream(sourceFile);
            in = new InputStreamReader(fi);
            br = new BufferedReader(in);
            // A destination of 10 bytes or more gets a line break first, so the first appended
            // line does not join the last existing line.
            if (dstFile.length() >= 10) {
                bw.newLine();
            }
            // Lines are re-terminated with the platform line separator and decoded and encoded
            // with the default charset, so line endings in the source are normalised.
            while ((line = br.readLine()) != null) {
                bw.append(line);
                bw.newLine();
            }
            bw.flush();
        } catch (Exception e) {
            isAppend = false;
            CommonUtil.logException("ReportEnv", "", e);
        } finally {
            CommonUtil.closeQuietly(br);
            CommonUtil.closeQuietly(in);
            CommonUtil.closeQuietly(fi);
            CommonUtil.closeQuietly(bw);
            CommonUtil.closeQuietly(outputStreamWriter);
            CommonUtil.closeQuietly(fo);
        }
        return isAppend;
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        CommonUtil.logDebug("ReportEnv", "删除文件" + filePath);
        if (file.exists()) {
            // Returns false for a missing file as well as for a failed delete.
            return file.delete();
        }
        return false;
    }

    public static String readFile(String filePath, long readSize) {
        try {
            // Bytes are decoded with the platform default charset; running out of memory yields an
            // empty string instead of an error.
            return new String(readBytes(filePath, readSize));
        } catch (OutOfMemoryError e) {
            CommonUtil.logException("ReportEnv", "", e);
            return "";
        }
    }

    protected static byte[] readBytes(String filePath, long readSize) {
        if (TextUtils.isEmpty(filePath)) {
            return new byte[0];
        }
        File file = new File(filePath);
        // A missing file is created together with its parent directories, and the call still
        // returns an empty array.
        if (!file.exists()) {
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new byte[0];
        }
        // Oversized files are deleted outright, so their contents are lost rather than read in
        // part.
        if (file.length() > ReportConfig.getMaxCacheSize()) {
            CommonUtil.logDebug("ReportEnv", "超出缓存大小限制:"+ReportConfig.getMaxCacheSize());
            file.delete();
            return new byte[0];
        }
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            in = new FileInputStream(file);
            while (true) {
                // readSize of zero or less reads the whole file; otherwise reading stops at
                // readSize bytes, e.g. 2500 reads 1024, 1024 and 452 bytes, and the next toRead of
                // 0 ends the loop.
                int toRead = readSize > 0 ? (int) Math.min(buffer.length, readSize - bos.size()) : buffer.length;
                if (toRead > 0 && (bytesRead = in.read(buffer, 0, toRead)) > 0) {
                    bos.write(buffer, 0, bytesRead);
                    continue;
                }
                break;
            }
            return bos.toByteArray();
        } catch (Exception e) {
            CommonUtil.logException("ReportEnv", "", e);
            // A read failure deletes the file, so the next read finds it missing and recreates it
            // empty.
            file.delete();
            return new byte[0];
        } finally {
            CommonUtil.closeQuietly(in);
            CommonUtil.closeQuietly(bos);
        }
    }

    public static boolean writeFile(String filePath, String content) {
        try {
            // Encodes with the default charset; a null content throws inside the try and returns
            // false.
            return writeBytes(filePath, content.getBytes());
        } catch (Exception e) {
            CommonUtil.logException("ReportEnv", "", e);
            return false;
        }
    }

    protected static boolean writeBytes(String filePath, byte[] data) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The file is created before the data and space checks, so a call that returns false can
        // still leave an empty file behind.
        if (!file.exists()) {
            CommonUtil.logDebug("ReportEnv", "开始创建文件" + filePath);
            File createfile = new File(filePath);
            try {
                createfile.createNewFile();
                CommonUtil.logDebug("ReportEnv", "文件" + filePath + "创建成功");
            } catch (IOException e) {
                CommonUtil.logException("ReportEnv", "", e);
            }
        }
        if (data == null) {
            return false;
        }
        long available = getAvailableSpace();
        // Writing is refused when free space is known and at or below the configured minimum; -1
        // from getAvailableSpace skips this check.
        if (available >= 0 && available <= ReportConfig.getMinFreeSpace()) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            // Opened without append, so each write replaces the whole file.
            fos = new FileOutputStream(filePath, false);
            fos.write(data);
            fos.flush();
            return true;
        } catch (Exception e) {
            if (QHStatAgent.isLoggingEnabled()) {
                e.printStackTrace();
            }
            CommonUtil.logDebug("ReportEnv", e.toString());
            return false;
        } finally {
            CommonUtil.closeQuietly(fos);
        }
    }

}
