package com.ij.f.d.download.util;

import com.ij.f.d.download.exception.DownloadException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download engine's I/O steps, each failure wrapped in a DownloadException with its code.
 */
public final class HttpUtils {
    /** A GET connection to url; range, when not empty, goes into the Range header. */
    public static HttpURLConnection openConnection(String url, String range, int timeout) throws DownloadException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (range != null && range.length() > 0) {
                connection.setRequestProperty("Range", range);
            }
            return connection;
        } catch (IOException e) {
            throw new DownloadException(10, "openConnection# " + url, e);
        }
    }

    public static InputStream getInputStream(HttpURLConnection connection) throws DownloadException {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            throw new DownloadException(11, "getInputStream()# java.io.IOException", e);
        }
    }

    public static FileOutputStream newOutputStream(File file) throws DownloadException {
        try {
            file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new DownloadException(3, "new FileOutputStream()# " + file, e);
        }
    }

    public static int read(InputStream in, byte[] buffer) throws DownloadException {
        try {
            return in.read(buffer);
        } catch (IOException e) {
            throw new DownloadException(11, "InputStream.read()# java.io.IOException", e);
        }
    }
}
