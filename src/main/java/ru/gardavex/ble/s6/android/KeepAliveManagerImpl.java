/*
 * Delegates start and stop to KeepAlive. It uses the application context, taken once at
 * construction, so no shorter-lived context such as an activity is held.
 */
package ru.gardavex.ble.s6.android;

import android.content.Context;

public class KeepAliveManagerImpl implements KeepAliveManager {

    private final Context context;

    public KeepAliveManagerImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void start() {
        KeepAlive.start(context);
    }

    @Override
    public void stop() {
        KeepAlive.stop(context);
    }
}
