/*
 * Adds three lists of callbacks, for services, broadcast receivers and workers, beside the
 * platform's own registry of activity callbacks. LifecycleService, ReceiverHelper and
 * LifecycleWorker call the package-private dispatch methods. Each dispatch walks its list in
 * registration order and skips null entries. A ComponentLifecycleCallbacks object is registered in
 * the platform's activity registry and in all three local lists at once, so it sees every
 * component kind. Register and unregister calls lock on the list they change.
 */
package ru.gardavex.core.android;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;

import androidx.work.Worker;

import java.util.ArrayList;

/**
 * Расширение для Application возволяющее реагировать на старт и остановку компонентов.
 */
public class LifecycleApplication extends Application {

    /**
     * ArrayList allows duplicates, so a callback registered twice fires twice per event; remove
     * drops only its first occurrence.
     */
    private final ArrayList<ServiceLifecycleCallbacks> serviceLifecycleCallbacks = new ArrayList<>();
    private final ArrayList<ReceiverLifecycleCallbacks> receiverLifecycleCallbacks = new ArrayList<>();
    private final ArrayList<WorkerLifeCycleCallbacks> workerLifecycleCallbacks = new ArrayList<>();

    /**
     * <p><b>Регистрация callback-и для всех компонентов</b></p>
     * @param callback регистрируемый callback
     */
    public void registerComponentLifecycleCallbacks(ComponentLifecycleCallbacks callback) {
        // Activity events go through the platform's own registry, and the other three kinds go
        // into this class's lists.
        registerActivityLifecycleCallbacks(callback);
        registerServiceLifecycleCallbacks(callback);
        registerWorkerLifecycleCallbacks(callback);
        registerReceiverLifecycleCallbacks(callback);
    }

    public void unregisterComponentLifecycleCallbacks(ComponentLifecycleCallbacks callback) {
        // Removes the callback from the platform registry and from each local list;
        // ArrayList.remove leaves a list unchanged when the callback is absent.
        unregisterActivityLifecycleCallbacks(callback);
        unregisterServiceLifecycleCallbacks(callback);
        unregisterWorkerLifecycleCallbacks(callback);
        unregisterReceiverLifecycleCallbacks(callback);
    }

    /**
     * <p><b>Регистрация callback-и для Service</b></p>
     * @param callback регистрируемый callback
     */
    public void registerServiceLifecycleCallbacks(ServiceLifecycleCallbacks callback) {
        // Synchronizing on the list itself makes concurrent add and remove calls on it take turns.
        synchronized (serviceLifecycleCallbacks) {
            serviceLifecycleCallbacks.add(callback);
        }
    }

    public void unregisterServiceLifecycleCallbacks(ServiceLifecycleCallbacks callback) {
        synchronized (serviceLifecycleCallbacks) {
            serviceLifecycleCallbacks.remove(callback);
        }
    }

    /**
     * <p><b>Регистрация callback-и для Workers</b></p>
     * @param callback регистрируемый callback
     */
    public void registerWorkerLifecycleCallbacks(WorkerLifeCycleCallbacks callback) {
        synchronized (workerLifecycleCallbacks) {
            workerLifecycleCallbacks.add(callback);
        }
    }

    public void unregisterWorkerLifecycleCallbacks(WorkerLifeCycleCallbacks callback) {
        synchronized (workerLifecycleCallbacks) {
            workerLifecycleCallbacks.remove(callback);
        }
    }

    /**
     * <p><b>Регистрация callback-и для BroadcastReceivers</b></p>
     * @param callback регистрируемый callback
     */
    public void registerReceiverLifecycleCallbacks(ReceiverLifecycleCallbacks callback) {
        synchronized (receiverLifecycleCallbacks) {
            receiverLifecycleCallbacks.add(callback);
        }
    }

    public void unregisterReceiverLifecycleCallbacks(ReceiverLifecycleCallbacks callback) {
        synchronized (receiverLifecycleCallbacks) {
            receiverLifecycleCallbacks.remove(callback);
        }
    }

    /**
     * <p><b>Событие начала работы сервиса</b></p>
     * @param service запущенный сервис
     */
    void dispatchServiceCreated(Service service) {
        // Called from LifecycleService.onCreate after super.onCreate; callbacks run synchronously
        // on the caller's thread in registration order.
        for (ServiceLifecycleCallbacks callback : serviceLifecycleCallbacks) {
            // register accepts null, so null entries are skipped here rather than causing a
            // NullPointerException.
            if (callback != null) {
                callback.onServiceCreated(service);
            }
        }
    }

    void dispatchServiceDestroyed(Service service) {
        for (ServiceLifecycleCallbacks callback : serviceLifecycleCallbacks) {
            if (callback != null) {
                callback.onServiceDestroyed(service);
            }
        }
    }

    /**
     * Called from LifecycleWorker.onWorkStarted.
     */
    void dispatchWorkerCreated(Worker worker) {
        for (WorkerLifeCycleCallbacks callback : workerLifecycleCallbacks) {
            if (callback != null) {
                callback.onWorkerCreated(worker);
            }
        }
    }

    void dispatchWorkerDestroyed(Worker worker) {
        for (WorkerLifeCycleCallbacks callback : workerLifecycleCallbacks) {
            if (callback != null) {
                callback.onWorkerDestroyed(worker);
            }
        }
    }

    /**
     * Called from ReceiverHelper only when the receiver switches into async mode.
     */
    void dispatchReceiverStarted(BroadcastReceiver receiver) {
        for (ReceiverLifecycleCallbacks callback : receiverLifecycleCallbacks) {
            if (callback != null) {
                callback.onReceiverStarted(receiver);
            }
        }
    }

    /**
     * Called from ReceiverHelper.finish after the pending result has been finished.
     */
    void dispatchReceiverStopped(BroadcastReceiver receiver) {
        for (ReceiverLifecycleCallbacks callback : receiverLifecycleCallbacks) {
            if (callback != null) {
                callback.onReceiverStopped(receiver);
            }
        }
    }
}
