/*
 * Downloads one task's file over HTTP on a background thread and reports its progress through a
 * handler. Starting from the task's URL, it follows 301/302 redirects by calling itself again with
 * the Location header, then streams a 200 response into a file under the task's save directory. It
 * shares the task object with other code: it fills in the file name, total size, elapsed time and
 * completed size, and reads the task state to notice a stop request. Progress, stop, completion
 * and failure are sent to the handler as messages with codes 100, 2, 3 and 4.
 */
package com.ij.f.d.download;

import android.os.Message;
import android.text.TextUtils;

import com.ij.f.d.download.config.DownloadOptions;
import com.ij.f.d.download.exception.DownloadException;
import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;
import com.ij.f.d.download.util.HttpUtils;
import com.ij.f.d.download.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * the thread when the task downloading
 */
public final class DownloadThread extends Thread {
    private static final String LOG_TAG = "TAG";
    private DownloadOptions options;
    private DownloadInfo task;
    private ProgressHandler handler;

    /**
     * Package-private, so only code in this package creates the thread; start() leads to run(),
     * which begins the download.
     */
    DownloadThread(DownloadOptions options, DownloadInfo task, ProgressHandler handler) {
        this.options = options;
        this.task = task;
        this.handler = handler;
    }

    private void download(String url) {
        HttpURLConnection connection = null;
        FileOutputStream outputStream = null;
        FileChannel channel = null;
        BufferedInputStream bis = null;
        try {
            connection = HttpUtils.openConnection(url, "", options.timeout);
            // Redirects are turned off so that 301 and 302 reach the switch below, which restarts
            // the download with the new URL.
            connection.setInstanceFollowRedirects(false);
            try {
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
                throw new DownloadException(10, "connection.connect()# java.io.IOException", e);
            }
            int responseCode;
            try {
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
                throw new DownloadException(10, "connection.getResponseCode()# java.io.IOException", e);
            }
            switch (responseCode) {
                case 301:
                case 302:
                    // 如果请求的文件重定向至新URL，那就使用新的URL下载。
                    connection.disconnect();
                    IoUtils.close(bis, bis, outputStream, channel);
                    url = connection.getHeaderField("Location");
                    // 从头下载文件
                    download(url);
                    break;
                case 200:
                    if (TextUtils.isEmpty(task.fileName)) {
                        // Take the name from Content-Disposition, else from the last part of the URL path
                        String fileName = "";
                        String disposition = connection.getHeaderField("Content-Disposition");
                        int index;
                        // The index must be above zero, so a header that begins with filename= is
                        // skipped. For example, attachment; filename="a.zip" gives index 12, the
                        // substring from 21 is "a.zip", and removing the quotes leaves a.zip.
                        if (disposition != null && (index = disposition.indexOf("filename=")) > 0) {
                            fileName = baseName(disposition.substring(index + 9).replace("\"", "").trim());
                        }
                        if (fileName.length() == 0) {
                            String path = "";
                            URL fileUrl = connection.getURL();
                            if (fileUrl != null) {
                                path = fileUrl.getPath();
                            }
                            if (path.length() > 0) {
                                fileName = baseName(new File(path).getName());
                            }
                        }
                        if (fileName.length() == 0) {
                            throw new DownloadException(1, "The file name cannot be null.");
                        }
                        task.setFileName(fileName);
                    }
                    // A missing or non-numeric Content-Length makes Long.valueOf throw, and the
                    // outer catch reports that as a failure message.
                    if (task.totalSize <= 0) {
                        task.totalSize = Long.valueOf(connection.getHeaderField("Content-Length"));
                        if (task.totalSize <= 0) {
                            throw new DownloadException(4, "The file size is not valid: " + task.totalSize);
                        }
                    }
                    InputStream inputStream = HttpUtils.getInputStream(connection);
                    bis = new BufferedInputStream(inputStream);
                    File file = new File(task.saveDir, task.localFileName);
                    // Any old file is deleted so the body is written from byte zero.
                    if (file.exists() && !file.delete()) {
                        throw new DownloadException(4, "The file cannot be deleted: " + file);
                    }
                    outputStream = HttpUtils.newOutputStream(file);
                    channel = outputStream.getChannel();
                    // startTimePoint marks the start of the whole transfer for elapsedTime, while
                    // startTime and lastLength mark the last progress report.
                    long startTimePoint = System.currentTimeMillis(), lastLength = 0, startTime = startTimePoint;
                    int read;
                    byte[] buffer = new byte[options.bufferSize];
                    while ((read = HttpUtils.read(bis, buffer)) != -1) {
                        // Writes the byte buffer to the file.
                        try {
                            channel.write(ByteBuffer.wrap(buffer, 0, read));
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new DownloadException(3, "FileChannel.write(ByteBuffer)# java.io.IOException", e);
                        }
                        task.elapsedTime = System.currentTimeMillis() - startTimePoint;
                        task.completedSize += read;
                        // A report is sent only after more than progressInterval millis have
                        // passed. For example, with an interval of 500, 600 ms and 120000 bytes
                        // since the last report send {600, 120000}.
                        if ((System.currentTimeMillis() - startTime) > options.progressInterval) {
                            long interval = System.currentTimeMillis() - startTime;
                            startTime = System.currentTimeMillis();
                            long increase = task.completedSize - lastLength;
                            lastLength = task.completedSize;
                            // progress: {millis since the last report, bytes since the last report}
                            Message message = handler.obtainMessage(100, new long[]{interval, increase});
                            message.sendToTarget();
                        }
                        // A stop is only noticed after a buffer has been written, so a read that
                        // blocks delays it.
                        if (task.state == DownloadState.STOPPED) {
                            handler.obtainMessage(2).sendToTarget();
                            return;
                        }
                    }

                    handler.obtainMessage(3).sendToTarget();
                    return;

                default:
                    throw new DownloadException(13, "The connection response code is unexpected: " + responseCode);
            }
        } catch (Exception e) {
            Message message = handler.obtainMessage(4, e);
            message.sendToTarget();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            IoUtils.close(bis, bis, outputStream, channel);
        }
    }

    /**
     * Keeps only the text after the last '/' or '\' and turns "." or ".." into an empty name,
     * which callers treat as missing. For example, "../x/a.txt" gives "a.txt", and "dir\.." gives
     * "".
     */
    private static String baseName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

    @Override
    public final void run() {
        // No Runnable was given to the Thread constructor, so super.run() does no work here.
        super.run();
        download(task.url);
    }
}
