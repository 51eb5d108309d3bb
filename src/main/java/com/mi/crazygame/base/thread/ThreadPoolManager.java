/*
 * Lazily created singleton that holds three executors: a multi-thread background pool, a
 * single-thread disk pool and one that posts to the main looper. Both pools name each thread with
 * a prefix plus the thread id, and each thread applies its Android priority when it starts
 * running. Rejected tasks are only logged and never run.
 */
package com.mi.crazygame.base.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类,统一管理
 */
public class ThreadPoolManager {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Example: 8 CPUs give a core size of 5 and a maximum of 17; 2 CPUs give a core size of 0 and
     * a maximum of 5.
     */
    private static final int corePoolSize = cpuCount < 4 ? 0 : (cpuCount / 2 + 1);
    private static final int maxPoolSize = (cpuCount * 2 + 1);

    /**
     * The holder class delays construction until the first call, and class initialization runs
     * that construction only once.
     */
    public static ThreadPoolManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    private ThreadPoolManager() {
        backgroundExecutor = createBackgroundExecutor();
        diskIoExecutor = createDiskIoExecutor();
        mainExecutor = new MainThreadExecutor();
    }

    private final ExecutorService backgroundExecutor;
    private final ExecutorService diskIoExecutor;
    private final Executor mainExecutor;

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * Every thread from one factory gets the same name prefix and priority; the priority is
     * applied inside run, on the new thread itself.
     */
    private ThreadFactory createThreadFactory(final String name, final int priority) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new PriorityThread(priority, name, runnable);
            }
        };
    }

    /**
     * Idle threads above the core size are kept for ten minutes, and queued tasks wait in an
     * unbounded deque.
     */
    private ExecutorService createBackgroundExecutor() {
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                10L, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>(),
                createThreadFactory("background", 8),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        Log.i("thread",
                                String.format("background runnable %s is rejected by current pool %s", runnable,
                                        executor));
                    }
                });
    }

    // 单线程串行执行
    private ExecutorService createDiskIoExecutor() {
        // One core thread and one maximum thread make tasks run one at a time, in the order they
        // were submitted.
        return new ThreadPoolExecutor(1, 1,
                1L, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>(),
                createThreadFactory("diskio", 10),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        Log.i("thread", String.format("diskio runnable %s is rejected by current pool %s",
                                runnable, executor));
                    }
                });
    }

    //绑定主线程
    private static class MainThreadExecutor implements Executor {
        /**
         * The handler is bound to the main looper, so each posted runnable runs later on the UI
         * thread and never inside execute.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }

    private static class PriorityThread extends Thread {
        private final int priority;

        PriorityThread(int priority, String name, Runnable runnable) {
            super(runnable);
            this.priority = priority;
            setName(name + "-" + getId());
        }

        @Override
        public void run() {
            // Called without a thread id, setThreadPriority changes the calling thread, which here
            // is the pool thread, before the task body runs.
            android.os.Process.setThreadPriority(priority);
            super.run();
        }
    }
}
