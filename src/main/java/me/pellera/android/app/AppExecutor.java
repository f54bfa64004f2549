/*
 * Creates one shared single-thread executor on first use. Tasks passed to execute run one after
 * another in the order they were submitted, so they never overlap.
 */
package me.pellera.android.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background thread: response parsing and database work run here, off the main thread
 * and off Volley's delivery.
 */
public class AppExecutor {
    private static AppExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AppExecutor() {
    }

    public static synchronized AppExecutor getInstance() {
        if (instance == null) {
            instance = new AppExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
