/*
 * Runs a Runnable once on a given Rx Scheduler, right away or after a delay in milliseconds, using
 * a fresh Worker for each call.
 */
package ru.gardavex.core.rx;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;

public class RxAsync {

    private final Scheduler scheduler;

    public static RxAsync with(Scheduler scheduler) {
        return new RxAsync(scheduler);
    }

    public RxAsync(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void run(Runnable runnable) {
        Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(() -> {
            try {
                runnable.run();
            } finally {
                // Releases the worker after the task, even when the Runnable throws.
                worker.unsubscribe();
            }
        });
    }

    public void run(Runnable runnable, long delayMillis) {
        Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(() -> {
            try {
                runnable.run();
            } finally {
                worker.unsubscribe();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
