/*
 * Sets up the shared ImageLoader once, on the first getInstance call, and offers static helpers
 * that do nothing until then. buildDisplayOptions returns null before the manager exists.
 * displayImage ignores a missing manager, a null view or null options, so early calls end quietly
 * instead of throwing.
 */
package com.qihoo.gamecenter.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.imageloader.cache.disk.naming.HashCodeFileNameGenerator;
import com.qihoo.gamecenter.sdk.imageloader.cache.memory.impl.LruMemoryCache;
import com.qihoo.gamecenter.sdk.imageloader.core.assist.QueueType;
import com.qihoo.gamecenter.sdk.imageloader.core.DisplayImageOptions;
import com.qihoo.gamecenter.sdk.imageloader.core.ImageLoader;
import com.qihoo.gamecenter.sdk.imageloader.core.ImageLoaderConfiguration;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

public class ImageLoaderManager {
    private static ImageLoaderManager instance;

    /**
     * The first call's context configures the loader; later calls return the same instance and
     * ignore their context.
     */
    public static ImageLoaderManager getInstance(Context context) {
        if (instance != null){
            return instance;
        }
        instance = new ImageLoaderManager(context);
        return instance;
    }

    public static ImageLoaderManager getInstanceOrNull() {
        return instance;
    }

    public static DisplayImageOptions buildDisplayOptions(Drawable loadingDrawable, Drawable emptyUriDrawable, Drawable failDrawable) {
        return buildDisplayOptions(loadingDrawable, emptyUriDrawable, failDrawable, Bitmap.Config.ARGB_8888);
    }

    /**
     * Every option set turns on memory caching, disk caching and EXIF handling. Only the bitmap
     * config varies, and the public overload fixes it to ARGB_8888.
     */
    private static DisplayImageOptions buildDisplayOptions(Drawable loadingDrawable, Drawable emptyUriDrawable, Drawable failDrawable, Bitmap.Config config) {
        if ((ImageLoader.getInstance() == null) || (getInstanceOrNull() == null)) {
            return null;
        }
        DisplayImageOptions.DisplayOptionsBuilder builder = new DisplayImageOptions.DisplayOptionsBuilder();
        builder.showImageOnLoading(loadingDrawable);
        builder.showImageForEmptyUri(emptyUriDrawable);
        builder.showImageOnFail(failDrawable);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(config);
        return builder.build();
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        if ((ImageLoader.getInstance() == null) || (getInstanceOrNull() == null) || (imageView == null) || (options == null)) {
            return;
        }
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * Builds the loader configuration and initialises the global ImageLoader, so constructing the
     * manager is what makes the static helpers work. Five threads take load tasks first-in
     * first-out. Debug logs are written only when DebugFlags is enabled.
     */
    private ImageLoaderManager(Context context) {
        // memory cache gets a sixth of the heap limit
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 6);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPoolSize(5);
        builder.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the URI's hash code; at most 300 files are kept, within
        // the size limit passed below.
        builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        builder.tasksProcessingOrder(QueueType.FIFO);
        builder.diskCacheSize(268435456);
        builder.diskCacheFileCount(300);
        // Worked number: a heap limit of 201326592 bytes gives 33554432 bytes. That same value
        // sizes the LruMemoryCache and is also passed as the memory cache size.
        builder.memoryCache(new LruMemoryCache(cacheSize));
        builder.memoryCacheSize(cacheSize);
        if (DebugFlags.isEnabled()) {
            builder.writeDebugLogs();
        }
        ImageLoaderConfiguration configuration = builder.build();
        ImageLoader.getInstance().init(configuration);
    }
}
