/*
 * Shows images in ImageViews by url, serving them from two in-memory maps, from the disk cache, or
 * by queuing a network download. When neither map has the bitmap, display registers a PendingView
 * under the url and calls retryPending. retryPending either starts a disk load for a file already
 * on disk or submits a DownloadTask. The disk load posts its LoadResult to uiHandler, which sets
 * the bitmap on the waiting view and drops the pending entry. pendingViews is a plain HashMap
 * shared by the UI thread, the load threads and the download pool, so each access to it holds the
 * ImageLoader class lock.
 */
package com.qihoo.gamecenter.sdk.suspend.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.suspend.util.net.download.DownloadTask;
import com.qihoo.gamecenter.sdk.suspend.util.net.download.FileCheckListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 图片的加载与缓存
 */
public class ImageLoader {
    /**
     * Maps a url to the one PendingView waiting for it. An entry lives from display until its
     * bitmap is set, until message code 1 drops it, or until checkListener removes it.
     */
    private final Map pendingViews = new HashMap();
    private ScheduledExecutorService executor;
    private Timer cleanTimer;
    private TimerTask cleanTask;
    private Context context;
    private static ImageLoader instance;
    /**
     * Holds full-size decoded bitmaps keyed by url. memoryThumbs holds the circular copies made
     * for thumb requests, so one url can have an entry in both maps.
     */
    private final Map memoryBitmaps = new ConcurrentHashMap();
    private final Map memoryThumbs = new ConcurrentHashMap();
    /**
     * Built without a looper argument, this handler runs on the looper of the thread that first
     * creates the loader, so that must be the UI thread for setImageBitmap to be legal. Code 2
     * carries a LoadResult, and code 1 carries a url whose pending entry is to be dropped.
     */
    private final Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (2 == msg.what) {
                synchronized (ImageLoader.class) {
                    if (msg != null && msg.obj != null) {
                        LoadResult result = (LoadResult) msg.obj;
                        if (result != null) {
                            /**
                             * 文件被加载进来
                             */
                            PendingView view = (PendingView) pendingViews.get(result.getKey());
                            if (view != null) {
                                view.getView().setImageBitmap(result.getBitmap());
                                if (pendingViews.containsKey(result.getKey())) {
                                    pendingViews.remove(result.getKey());
                                }
                            }
                        }
                    }
                }
            } else if (1 == msg.what) {
                String key = (String) msg.obj;
                if (!TextUtils.isEmpty(key)) {
                    synchronized (ImageLoader.class) {
                        if (pendingViews.containsKey(key)) {
                            pendingViews.remove(key);
                        }
                    }
                }
            }
        }
    };

    /**
     * Creates the shared loader lazily and without locking. The context from the first call is
     * kept, and later contexts are ignored.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
            return instance;
        } else {
            return instance;
        }
    }

    private ImageLoader(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * 这里地方用于显示图片
     */
    public void display(String url, ImageView view, boolean isThumb) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        boolean loadTask = false;
        //经过判断如果缓存里面图片存在
        if (isThumb) {
            Bitmap bmp = (Bitmap)memoryThumbs.get(url);
            if (bmp != null) {
                view.setImageBitmap(bmp);
            } else {
                loadTask = true;
            }
        } else {
            Bitmap bmp = (Bitmap)memoryBitmaps.get(url);
            if (bmp != null) {
                view.setImageBitmap(bmp);
            } else {
                loadTask = true;
            }
        }

        //如果缓存里面不存在那么就将pendingViews.put（url，pending）
        if(loadTask) {
            synchronized (ImageLoader.class) {
                if (!pendingViews.containsKey(url)) {
                    PendingView pending = new PendingView();
                    pending.setView(view);
                    pending.setThumb(isThumb);
                    pendingViews.put(url, pending);
                    // retryPending walks every pending url, not just this one, so earlier requests
                    // whose file was missing are rechecked too.
                    retryPending();
                }
            }
        }
    }

    public void recycleBitmaps() {
        // Thumb entries are separate circular bitmaps, so both maps are recycled. Clearing the
        // maps afterwards makes the next display for any url load again from disk.
        for (Object value : memoryBitmaps.values()) {
            Bitmap bmp = (Bitmap) value;
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        for (Object value : memoryThumbs.values()) {
            Bitmap bmp = (Bitmap) value;
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        memoryBitmaps.clear();
        memoryThumbs.clear();
    }

    /**
     * 这里地方用于读取加载图片
     */
    public void download(final String url, final boolean isThumb) {
        (new Thread(new Runnable() {
            public void run() {
                // Each call runs on a new thread, and ImageDiskCache.init must have run first or
                // this line throws NullPointerException. A missing or undecodable file gives null,
                // nothing is posted, and the view stays pending.
                Bitmap bmp = ImageDiskCache.getInstance().loadBitmap(url);
                LoadResult result = null;
                // For a thumb, the decoded original goes into memoryBitmaps and the circular copy
                // goes into memoryThumbs and onto the view. If the circle conversion returns null,
                // the original stays cached but no result is sent.
                if (bmp != null && isThumb) {
                    Bitmap returnBitmap = BitmapUtils.toCircleBitmap(bmp);
                    memoryBitmaps.put(url, bmp);
                    if (returnBitmap != null) {
                        memoryThumbs.put(url, returnBitmap);
                        result = new LoadResult();
                        result.setKey(url);
                        result.setThumb(isThumb);
                        result.setBitmap(returnBitmap);
                    }
                } else if (bmp != null) {
                    memoryBitmaps.put(url, bmp);
                    result = new LoadResult();
                    result.setKey(url);
                    result.setThumb(isThumb);
                    result.setBitmap(bmp);
                }

                if (result != null) {
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                }

            }
        })).start();
    }

    public void release() {

        // shutdown lets submitted downloads finish but refuses new ones. Nulling the field makes
        // the next submitTask build a fresh pool, so the loader still works after release.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }

        executor = null;

        if (cleanTask != null) {
            cleanTask.cancel();
        }

        if (cleanTimer != null) {
            cleanTimer.purge();
            cleanTimer.cancel();
        }

        cleanTask = null;
        cleanTimer = null;

        synchronized (ImageLoader.class) {
            pendingViews.clear();
        }

        recycleBitmaps();
    }

    public void retryPending() {
        synchronized (ImageLoader.class) {
            Set keys = pendingViews.keySet();
            if (!keys.isEmpty()) {

                Iterator iterator = keys.iterator();

                while (true) {
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String path = ImageDiskCache.getInstance().getCachePathByUrl(key);
                        // path is only the expected location for the url's last segment.
                        // checkListener.check confirms the file exists and, when it does, starts
                        // the disk load for the pending view itself.
                        if (!TextUtils.isEmpty(path) && this.checkListener.check(path, key, 0)) {
                            PendingView pending = (PendingView) pendingViews.get(key);
                            if (pending != null) {
                                //进入download方法
                                download(key, pending.isThumb());
                            } else {
                                // A key with no PendingView is not removed here during the key
                                // iteration. Its removal is posted to the UI thread as message
                                // code 1.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = key;
                                uiHandler.sendMessage(msg);
                            }
                        } else {
                            PendingView pending = (PendingView) pendingViews.get(key);
                            // The loading flag lets each url submit at most one DownloadTask,
                            // however often retryPending runs while its file is still missing.
                            if (!pending.isLoading()) {
                                //进入submitTask方法
                                submitTask(key, context);
                                pending.setLoading(true);
                            }
                        }
                    }

                    return;
                }
            }
        }
    }

    private void submitTask(String url, Context context) {
        // The pool is created on first use with two threads, so at most two downloads run at once.
        // Each DownloadTask receives checkListener.
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(2);
        }

        executor.isShutdown();
        //在executor线程池中添加任务
        executor.submit(new DownloadTask(context, url, checkListener));
    }

    FileCheckListener checkListener = new FileCheckListener() {
        // Only state 0 with a non-empty path is acted on, and any other input returns false. A key
        // whose view is gone is dropped from pendingViews. A live view whose file exists gets a
        // disk load started, and the method returns true.
        public boolean check(String path, String key, int state) {
            if (state == 0 && !TextUtils.isEmpty(path)) {
                synchronized (ImageLoader.class) {
                    PendingView pending = (PendingView) pendingViews.get(key);
                    if (pending != null && pending.getView() != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            download(key, pending.isThumb());
                            return true;
                        }
                    } else {
                        pendingViews.remove(key);
                    }
                }
            }
            return false;
        }
    };
}
