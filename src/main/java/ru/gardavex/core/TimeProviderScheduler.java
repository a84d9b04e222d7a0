/*
 * Takes the time from an RxJava scheduler, so a test scheduler's virtual clock can drive code that
 * depends on time.
 */
package ru.gardavex.core;

import rx.Scheduler;

public class TimeProviderScheduler implements TimeProvider {

    private final Scheduler scheduler;

    public TimeProviderScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public long now() {
        return scheduler.now();
    }
}
