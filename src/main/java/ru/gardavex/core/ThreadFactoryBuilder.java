package ru.gardavex.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds a factory of normal-priority, non-daemon threads named "<alias>-<n>".
 */
public class ThreadFactoryBuilder {

    private String alias = "Key";

    public ThreadFactoryBuilder setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public ThreadFactory build() {
        final String prefix = alias + '-';
        final AtomicInteger threadNumber = new AtomicInteger(1);
        return runnable -> {
            Thread t = new Thread(runnable, prefix + threadNumber.getAndIncrement());
            t.setDaemon(false);
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        };
    }
}
