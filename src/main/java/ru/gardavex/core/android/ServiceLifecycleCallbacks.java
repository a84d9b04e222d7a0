/*
 * Service creation and destruction events, dispatched from LifecycleService through
 * LifecycleApplication.
 */
package ru.gardavex.core.android;

import android.app.Service;

/**
 * Callback-и для Service.
 */
public interface ServiceLifecycleCallbacks {
    void onServiceCreated(Service service);
    void onServiceDestroyed(Service service);
}
