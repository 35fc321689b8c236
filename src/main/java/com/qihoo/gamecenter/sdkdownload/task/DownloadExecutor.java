package com.qihoo.gamecenter.sdkdownload.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadExecutor {
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
