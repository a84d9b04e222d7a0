/*
 * Chained setters store optional actions. build copies them into a ServiceLifecycleCallbacks that
 * runs the matching action for each event, or nothing when that action is null.
 */
package ru.gardavex.core.android;

import android.app.Service;

/**
 * Билдер для {@link ServiceLifecycleCallbacks}
 */
public class ServiceLifecycleCallbacksBuilder {

    /**
     * Null until set; calling the setter again overwrites the earlier action.
     */
    private Action<Service> onServiceCreated;
    private Action<Service> onServiceDestroyed;

    /**
     * <p><b>Установка обработчика события создания Service.</b></p>
     */
    public ServiceLifecycleCallbacksBuilder onServiceCreated(
            Action<Service> action) {
        this.onServiceCreated = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события уничтожения Service.</b></p>
     */
    public ServiceLifecycleCallbacksBuilder onServiceDestroyed(
            Action<Service> action) {
        this.onServiceDestroyed = action;
        return this;
    }

    /**
     * Returns a new object with the actions set so far; builder changes made afterwards do not
     * reach it.
     */
    public ServiceLifecycleCallbacks build() {
        return new Callbacks(this);
    }

    private static class Callbacks implements ServiceLifecycleCallbacks {

        private final Action<Service> onServiceCreated;
        private final Action<Service> onServiceDestroyed;

        Callbacks(ServiceLifecycleCallbacksBuilder builder) {
            this.onServiceCreated = builder.onServiceCreated;
            this.onServiceDestroyed = builder.onServiceDestroyed;
        }

        @Override
        public void onServiceCreated(Service service) {
            // An unset action turns this event into a no-op.
            if (onServiceCreated != null) {
                onServiceCreated.perform(service);
            }
        }

        @Override
        public void onServiceDestroyed(Service service) {
            if (onServiceDestroyed != null) {
                onServiceDestroyed.perform(service);
            }
        }
    }
}
