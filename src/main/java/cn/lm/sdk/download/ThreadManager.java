/*
 * Runs the SDK's background tasks on one shared cached thread pool, created on the first
 * getInstance call.
 */
package cn.lm.sdk.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池: the SDK's background work (requests, downloads, file writes).
 */
public class ThreadManager {
    private static volatile ThreadManager instance;
    private final ExecutorService executor;

    private ThreadManager() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "lm_sdk_" + count.incrementAndGet());
                // Threads are named lm_sdk_1, lm_sdk_2 and so on, and as daemons they do not keep
                // the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static ThreadManager getInstance() {
        // Double-checked locking: volatile on instance makes the fully built object visible to
        // other threads that skip the lock.
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
