package com.elrerex.tool.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbered threads for the default pool, at normal priority.
 */
final class DefaultThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        // Daemon status and priority are inherited from the thread that creates it.
        return new Thread(runnable, "ThreadPools #" + count.getAndIncrement());
    }
}
