/*
 * Worker start and end events, dispatched from LifecycleWorker through LifecycleApplication.
 */
package ru.gardavex.core.android;

import androidx.work.Worker;

/**
 * Callback-и для Workers.
 */
public interface WorkerLifeCycleCallbacks {
    void onWorkerCreated(Worker worker);
    void onWorkerDestroyed(Worker worker);
}
