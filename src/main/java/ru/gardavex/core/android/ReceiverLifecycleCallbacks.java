/*
 * Pair of events around a receiver's async window, dispatched through ReceiverHelper.
 */
package ru.gardavex.core.android;

import android.content.BroadcastReceiver;

/**
 * Callback-и для BroadcastReceiver.
 */
public interface ReceiverLifecycleCallbacks {
    void onReceiverStarted(BroadcastReceiver receiver);
    void onReceiverStopped(BroadcastReceiver receiver);
}
