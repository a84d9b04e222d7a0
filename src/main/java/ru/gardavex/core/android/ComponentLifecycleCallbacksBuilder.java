/*
 * Builds one callback object that treats activities, services, broadcast receivers and workers
 * alike as components and counts how many are active. Activity start, service creation, receiver
 * start and worker creation all go to one private start handler, and the matching stop or destroy
 * events go to one stop handler. Both handlers share one counter. The first-started action fires
 * when a component of any kind brings the total from zero to one, and the last-stopped action
 * fires when the total returns to zero. LifecycleApplication.registerComponentLifecycleCallbacks
 * registers such an object for all four event sources.
 */
package ru.gardavex.core.android;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.work.Worker;

/**
 * Билдер для {@link ComponentLifecycleCallbacks}
 */
public class ComponentLifecycleCallbacksBuilder {

    /**
     * Actions take Object because they receive any of the four component types; an action must
     * check the runtime type itself.
     */
    private Action<Object> onComponentStarted;
    private Action<Object> onComponentStopped;
    private Action<Object> onFirstComponentStarted;
    private Action<Object> onLastComponentStopped;

    /**
     * <p><b>Установка обработчика события запуска компоненты.</b></p>
     */
    public ComponentLifecycleCallbacksBuilder onComponentStarted(
            Action<Object> action) {
        this.onComponentStarted = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события остановки компоненты.</b></p>
     */
    public ComponentLifecycleCallbacksBuilder onComponentStopped(
            Action<Object> action) {
        this.onComponentStopped = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события запуска первой компоненты.</b></p>
     */
    public ComponentLifecycleCallbacksBuilder onFirstComponentStarted(
            Action<Object> action) {
        this.onFirstComponentStarted = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события остановки последней компоненты.</b></p>
     */
    public ComponentLifecycleCallbacksBuilder onLastComponentStopped(
            Action<Object> action) {
        this.onLastComponentStopped = action;
        return this;
    }

    /**
     * Copies the current actions into a new object whose counter starts at zero.
     */
    public ComponentLifecycleCallbacks build() {
        return new Callbacks(this);
    }

    /**
     * One counter covers every component kind. For example, an activity start and then a service
     * creation give a count of 2; stopping the activity leaves 1, so the last-stopped action waits
     * until the service is destroyed.
     */
    private class Callbacks implements ComponentLifecycleCallbacks,
            Application.ActivityLifecycleCallbacks {

        private final Action<Object> onComponentStarted;
        private final Action<Object> onComponentStopped;
        private final Action<Object> onFirstComponentStarted;
        private final Action<Object> onLastComponentStopped;

        /**
         * Components started but not yet stopped; it starts at 0 by default.
         */
        private int componentCount;

        Callbacks(ComponentLifecycleCallbacksBuilder builder) {
            this.onComponentStarted = builder.onComponentStarted;
            this.onComponentStopped = builder.onComponentStopped;
            this.onFirstComponentStarted = builder.onFirstComponentStarted;
            this.onLastComponentStopped = builder.onLastComponentStopped;
        }

        private void onComponentStarted(Object component) {
            // Compares the old value: 0 means this is the first active component of any kind, so
            // the first-started action runs before the per-component action.
            if (componentCount++ == 0) {
                if (onFirstComponentStarted != null) {
                    onFirstComponentStarted.perform(component);
                }
            }
            if (onComponentStarted != null) {
                onComponentStarted.perform(component);
            }
        }

        private void onComponentStopped(Object component) {
            if (onComponentStopped != null) {
                onComponentStopped.perform(component);
            }
            // Compares the new value: only the stop that brings the total to 0 fires the
            // last-stopped action, and it fires after the per-component stopped action.
            if (--componentCount == 0) {
                if (onLastComponentStopped != null) {
                    onLastComponentStopped.perform(component);
                }
            }
        }

        // Активити

        @Override
        public void onActivityStarted(Activity activity) {
            // Activities count as active between onStart and onStop, not between creation and
            // destruction.
            onComponentStarted(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            onComponentStopped(activity);
        }

        // Заглушки
        @Override
        public void onActivityResumed(Activity a) {
            // Заглушка
        }

        @Override
        public void onActivityPaused(Activity a) {
            // Заглушка
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Заглушка
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Заглушка
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Заглушка
        }

        // Service

        @Override
        public void onServiceCreated(Service service) {
            // Services count from onCreate to onDestroy, as dispatched by LifecycleService.
            onComponentStarted(service);
        }

        @Override
        public void onServiceDestroyed(Service service) {
            onComponentStopped(service);
        }

        // Broadcast

        @Override
        public void onReceiverStarted(BroadcastReceiver receiver) {
            // Receivers count only while in async mode, from ReceiverHelper.goAsync to finish.
            onComponentStarted(receiver);
        }

        @Override
        public void onReceiverStopped(BroadcastReceiver receiver) {
            onComponentStopped(receiver);
        }

        // Workers

        @Override
        public void onWorkerCreated(Worker worker) {
            // Workers count from LifecycleWorker.onWorkStarted to onWorkDestroyed.
            onComponentStarted(worker);
        }

        @Override
        public void onWorkerDestroyed(Worker worker) {
            onComponentStopped(worker);
        }
    }
}
