package com.lanbevan.update;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    ExecutorService getExecutor() {
        return executor;
    }
}
