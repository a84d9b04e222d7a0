package ru.gardavex.core.android;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class LifecycleAsyncAppWidgetProvider extends AppWidgetProvider {

    private ReceiverHelper helper;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new helper is made before super.onReceive dispatches the update, so startAsync works
        // there; each onReceive replaces the previous helper.
        helper = new ReceiverHelper(context, this);
        super.onReceive(context, intent);
    }

    /**
     * <p><b>Переключение BroadcastReceiver в ассинхронный режим</b>
     * <br> Используется в onReceived
     */
    public void startAsync() {
        // Does nothing before the first onReceive, while the helper is still null.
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
