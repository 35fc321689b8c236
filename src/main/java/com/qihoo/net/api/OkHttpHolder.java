/*
 * Lazily builds one OkHttp client per holder, with 30-second connect, write and read timeouts and
 * a 100 MiB disk cache in a directory under the app's files directory.
 */
package com.qihoo.net.api;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;

import java.io.File;
import java.util.concurrent.TimeUnit;

import qihoohttp.okhttp3.Cache;
import qihoohttp.okhttp3.OkHttpClient;

public class OkHttpHolder {

    protected OkHttpClient.Builder clientBuilder = null;
    protected OkHttpClient client = null;

    /**
     * Static, so every holder shares one cache directory, which is set when the first client is
     * created.
     */
    public static String cacheDir;

    public static void initCacheDir(){
        cacheDir = getBaseDir() + "httpCache" + File.separator;
        File file = new File(cacheDir);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    private static String getBaseDir(){
        // Needs ModuleLauncher's app context to be available before the first client is built.
        return ModuleLauncher.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    public synchronized OkHttpClient getClient() {
        // synchronized ensures concurrent first calls on a holder build only one client.
        if (client == null || clientBuilder == null) {
            if (cacheDir == null) {
                initCacheDir();
            }
            clientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS) // 连接超时
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(new Cache(new File(cacheDir), 100 * 1024 * 1024));// 设置缓存路径和大小

            client = clientBuilder.build();
        }
        return client;
    }
}
