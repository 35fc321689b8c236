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

    public static ImageLoaderManager getInstance(Context paramContext) {
        if (instance != null){
            return instance;
        }
        instance = new ImageLoaderManager(paramContext);
        return instance;
    }

    public static ImageLoaderManager getInstanceOrNull() {
        return instance;
    }

    public static DisplayImageOptions buildDisplayOptions(Drawable paramDrawable1, Drawable paramDrawable2, Drawable paramDrawable3) {
        return buildDisplayOptions(paramDrawable1, paramDrawable2, paramDrawable3, Bitmap.Config.ARGB_8888);
    }

    private static DisplayImageOptions buildDisplayOptions(Drawable paramDrawable1, Drawable paramDrawable2, Drawable paramDrawable3, Bitmap.Config paramConfig) {
        if ((ImageLoader.getInstance() == null) || (getInstanceOrNull() == null)) {
            return null;
        }
        DisplayImageOptions.DisplayOptionsBuilder localDisplayOptionsBuilder = new DisplayImageOptions.DisplayOptionsBuilder();
        localDisplayOptionsBuilder.showImageOnLoading(paramDrawable1);
        localDisplayOptionsBuilder.showImageForEmptyUri(paramDrawable2);
        localDisplayOptionsBuilder.showImageOnFail(paramDrawable3);
        localDisplayOptionsBuilder.cacheInMemory(true);
        localDisplayOptionsBuilder.cacheOnDisk(true);
        localDisplayOptionsBuilder.considerExifParams(true);
        localDisplayOptionsBuilder.bitmapConfig(paramConfig);
        return localDisplayOptionsBuilder.build();
    }

    public static void displayImage(String paramString, ImageView paramImageView, DisplayImageOptions paramDisplayImageOptions) {
        if ((ImageLoader.getInstance() == null) || (getInstanceOrNull() == null) || (paramImageView == null) || (paramDisplayImageOptions == null)) {
            return;
        }
        ImageLoader.getInstance().displayImage(paramString, paramImageView, paramDisplayImageOptions);
    }

    private ImageLoaderManager(Context paramContext) {
        // memory cache gets a sixth of the heap limit
        int i = (int) (Runtime.getRuntime().maxMemory() / 6);
        ImageLoaderConfiguration.Builder localBuilder = new ImageLoaderConfiguration.Builder(paramContext);
        localBuilder.threadPoolSize(5);
        localBuilder.denyCacheImageMultipleSizesInMemory();
        localBuilder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        localBuilder.tasksProcessingOrder(QueueType.FIFO);
        localBuilder.diskCacheSize(268435456);
        localBuilder.diskCacheFileCount(300);
        localBuilder.memoryCache(new LruMemoryCache(i));
        localBuilder.memoryCacheSize(i);
        if (DebugFlags.isEnabled()) {
            localBuilder.writeDebugLogs();
        }
        ImageLoaderConfiguration localImageLoaderConfiguration = localBuilder.build();
        ImageLoader.getInstance().init(localImageLoaderConfiguration);
    }
}
