/*
 * Holds the shared executor for asynchronous work, built from its own thread factory and a queue
 * bounded at ten tasks.
 */
package com.elrerex.tool.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPools {

    private static final ThreadFactory defaultThreadFactory = new DefaultThreadFactory();
    private static final ThreadFactory backgroundThreadFactory = new BackgroundThreadFactory();

    private static final BlockingQueue defaultQueue = new LinkedBlockingQueue(10);
    private static final BlockingQueue backgroundQueue = new LinkedBlockingQueue(10);

    /**
     * Tasks first go to the 2 core threads, then wait in the 10-slot queue, and only a full queue
     * starts extra threads, up to 250, past which tasks are rejected; extra threads end after 1
     * second idle.
     */
    public static final Executor defaultExecutor = new ThreadPoolExecutor(2, 250, 1L, TimeUnit.SECONDS, defaultQueue, defaultThreadFactory);

    static {
        // the background pool is created but never kept
        new ThreadPoolExecutor(5, 250, 1L, TimeUnit.SECONDS, backgroundQueue, backgroundThreadFactory);
    }
}
