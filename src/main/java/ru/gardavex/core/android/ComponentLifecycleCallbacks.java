package ru.gardavex.core.android;

import android.app.Application;

/**
 * Callback-и для Activity, Service, BroadcastReceiver и Workers.
 */
public interface ComponentLifecycleCallbacks extends Application.ActivityLifecycleCallbacks,
        ServiceLifecycleCallbacks, ReceiverLifecycleCallbacks, WorkerLifeCycleCallbacks {
}
