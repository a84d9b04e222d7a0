/*
 * Runs a single task on a fresh worker of the given RxJava scheduler and returns at once.
 */
package ru.gardavex.core;

import rx.Scheduler;

/**
 * A helper class for running asynchronous operations.
 */
public class RxAsync {

    public static RxAsync with(Scheduler scheduler) {
        return new RxAsync(scheduler);
    }

    private final Scheduler scheduler;

    public RxAsync(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void run(Runnable runnable) {
        Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(() -> {
            try {
                runnable.run();
            } finally {
                // Unsubscribing in finally releases the worker even if the task throws.
                worker.unsubscribe();
            }
        });
    }
}
