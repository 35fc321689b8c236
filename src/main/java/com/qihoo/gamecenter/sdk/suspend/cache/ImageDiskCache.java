/*
 * Keeps downloaded images as files in an "image" subdirectory of the shared file cache, capped at
 * 100 MB, and decodes them back into bitmaps on request. init creates a single instance and
 * getInstance hands it out. getInstance returns null until init has run with a non-null context.
 */
package com.qihoo.gamecenter.sdk.suspend.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.cache.local.BaseFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageDiskCache extends BaseFileCache {
    private static ImageDiskCache instance;

    public static ImageDiskCache getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null && context != null) {
            instance = new ImageDiskCache(context);
        }
    }

    public ImageDiskCache(Context context) {
        super(context);
    }

    public Bitmap loadBitmap(String url) {
        // The lookup also resets the file's modification time, so images that are read often stay
        // at the newer end when the cache is trimmed oldest first.
        String path = getCachedFileByUrl(url);
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            Bitmap bmp = null;
            File file = new File(path);
            if (file.exists()) {
                try {
                    InputStream is = new FileInputStream(file);
                    try {
                        bmp = BitmapFactory.decodeStream(is);
                    } finally {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // A file that exists but does not decode is deleted, so the next request for this
                // url finds no cached copy and the image is fetched again.
                if (bmp == null) {
                    file.delete();
                }

                return bmp;
            } else {
                return bmp;
            }
        }
    }

    @Override
    protected String getSubDirName() {
        return "image";
    }

    @Override
    protected int getMaxSizeMb() {
        return 100;
    }
}
