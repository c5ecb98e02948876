/*
 * Gives each new pool thread a running number starting at 1; the atomic counter keeps the numbers
 * unique when threads are made concurrently.
 */
package com.zenbevio.secure.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes BackgroundTask's pool threads, named "BackgroundTask #n".
 */
class PoolThreadFactory implements ThreadFactory {

    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "BackgroundTask #" + mCount.getAndIncrement());
    }
}
