/*
 * Chained setters store optional actions. build copies them into a ReceiverLifecycleCallbacks that
 * forwards each event to its action, or ignores the event when that action is null.
 */
package ru.gardavex.core.android;

import android.content.BroadcastReceiver;

/**
 * Билдер для {@link ReceiverLifecycleCallbacks}
 */
public class ReceiverLifecycleCallbacksBuilder {

    /**
     * Null until set; a later setter call replaces the earlier action.
     */
    private Action<BroadcastReceiver> onReceiverStarted;
    private Action<BroadcastReceiver> onReceiverStopped;

    /**
     * <p><b>Установка обработчика события запуска BroadcastReceiver.</b></p>
     */
    public ReceiverLifecycleCallbacksBuilder onReceiverStarted(
            Action<BroadcastReceiver> action) {
        this.onReceiverStarted = action;
        return this;
    }

    /**
     * <p><b>Установка обработчика события остановки BroadcastReceiver.</b></p>
     */
    public ReceiverLifecycleCallbacksBuilder onReceiverStopped(
            Action<BroadcastReceiver> action) {
        this.onReceiverStopped = action;
        return this;
    }

    /**
     * Each call returns a new object holding the actions set so far; builder changes made
     * afterwards do not reach it.
     */
    public ReceiverLifecycleCallbacks build() {
        return new Callbacks(this);
    }

    private static class Callbacks implements ReceiverLifecycleCallbacks {

        private final Action<BroadcastReceiver> onReceiverStarted;
        private final Action<BroadcastReceiver> onReceiverStopped;

        Callbacks(ReceiverLifecycleCallbacksBuilder builder) {
            this.onReceiverStarted = builder.onReceiverStarted;
            this.onReceiverStopped = builder.onReceiverStopped;
        }

        @Override
        public void onReceiverStarted(BroadcastReceiver receiver) {
            // If no action was set, this event does nothing.
            if (onReceiverStarted != null) {
                onReceiverStarted.perform(receiver);
            }
        }

        @Override
        public void onReceiverStopped(BroadcastReceiver receiver) {
            if (onReceiverStopped != null) {
                onReceiverStopped.perform(receiver);
            }
        }
    }
}
