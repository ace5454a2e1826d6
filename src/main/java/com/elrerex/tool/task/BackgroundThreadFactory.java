/*
 * Thread factory for the background pool: each thread gets a numbered name, is a daemon, and runs
 * at minimum priority.
 */
package com.elrerex.tool.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbered daemon threads for the background pool, at the lowest priority.
 */
final class BackgroundThreadFactory implements ThreadFactory {
    /**
     * Numbering starts at 1, and the atomic counter keeps names unique across threads.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "ThreadPools background #" + count.getAndIncrement());
        // Daemon threads do not keep the process alive.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
