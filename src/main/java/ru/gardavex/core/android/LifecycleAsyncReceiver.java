/*
 * Base receiver whose onReceive makes a fresh ReceiverHelper for the current broadcast; startAsync
 * and stopAsync forward to it and do nothing before the first onReceive.
 */
package ru.gardavex.core.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LifecycleAsyncReceiver extends BroadcastReceiver {
    private ReceiverHelper helper;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Subclasses that override onReceive must call super before startAsync, or helper stays
        // null and the call is ignored.
        helper = new ReceiverHelper(context, this);
    }

    /**
     * <p><b>Переключение BroadcastReceiver в ассинхронный режим</b>
     * <br> Используется в onReceived
     */
    public void startAsync() {
        if (helper != null) {
            helper.goAsync();
        }
    }

    /**
     * <p><b>Остановка ассинхронной работы BroadcastReceiver</b>
     */
    public void stopAsync() {
        if (helper != null) {
            helper.finish();
        }
    }
}
