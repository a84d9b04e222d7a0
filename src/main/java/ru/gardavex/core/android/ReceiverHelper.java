/*
 * Wraps a receiver's goAsync and finish pair and reports the async window to LifecycleApplication.
 * goAsync dispatches a started event and then keeps the PendingResult. finish releases that result
 * and dispatches a stopped event, so calls must go goAsync first and finish second.
 */
package ru.gardavex.core.android;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Вспомогательный класс для ассинхронной работы BroadcastReceivers.
 */
class ReceiverHelper {

    private final Context context;
    private final BroadcastReceiver receiver;
    private BroadcastReceiver.PendingResult pendingResult;

    ReceiverHelper(Context context, BroadcastReceiver receiver) {
        this.context = context;
        this.receiver = receiver;
    }

    /**
     * <p><b>Переключение BroadcastReceiver в ассинхронный режим</b>
     * <br> Используется в onReceived
     */
    void goAsync() {
        dispatchStarted();
        // The started event is dispatched before goAsync, which works only while the receiver is
        // inside onReceive.
        pendingResult = receiver.goAsync();
    }

    /**
     * <p><b>Остановка ассинхронной работы BroadcastReceiver</b>
     */
    void finish() {
        // The null check makes a repeated finish, or a finish without goAsync, do nothing, so the
        // stopped event fires at most once per goAsync.
        if (pendingResult != null) {
            pendingResult.finish();
            pendingResult = null;
            dispatchStopped();
        }
    }

    private void dispatchStarted() {
        // Reaches the Application through getApplicationContext because the context passed to
        // onReceive need not be the Application itself.
        Context appContext = context.getApplicationContext();
        if (appContext instanceof LifecycleApplication) {
            ((LifecycleApplication) appContext).dispatchReceiverStarted(receiver);
        }
    }

    private void dispatchStopped() {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof LifecycleApplication) {
            ((LifecycleApplication) appContext).dispatchReceiverStopped(receiver);
        }
    }
}
