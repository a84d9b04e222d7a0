package ru.gardavex.core.android;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Расширение для Workers возволяющее реагировать на старт и остановку компонентов
 * и получать доступ к Application.
 */
public abstract class LifecycleWorker extends Worker {

    public LifecycleWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    /**
     * Not called by WorkManager; the subclass must call it and pair it with onWorkDestroyed, or
     * the component count drifts.
     */
    public void onWorkStarted() {
        getApplication().dispatchWorkerCreated(this);
    }

    public void onWorkDestroyed() {
        getApplication().dispatchWorkerDestroyed(this);
    }

    /**
     * Subclass supplies the application; it must not return null, since the dispatch calls have no
     * null check.
     */
    public abstract LifecycleApplication getApplication();
}
