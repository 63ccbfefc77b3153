package com.custom.starter;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

/**
 * The manifest's MyApp as Robolectric runs it: Robolectric creates no manifest provider, so androidx.startup
 * never initialises WorkManager as it does on a device. Before MyApp.onCreate asks for it, install a fresh
 * in-memory WorkManager that runs its work at once (what work-testing's init helper does; it isn't served).
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        WorkManagerImpl previous = WorkManagerImpl.getInstance();
        if (previous != null) {
            previous.getWorkDatabase().close();
        }
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run)
                .setTaskExecutor(Runnable::run)
                .build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        super.onCreate();
    }
}
