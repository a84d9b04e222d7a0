/*
 * Starts or stops every keep-alive mechanism together. These are a background service, a repeating
 * alarm broadcast and, from Lollipop on where JobScheduler exists, a periodic job. stop undoes
 * each one in the same order as start.
 */
package ru.gardavex.ble.s6.android;

import android.content.Context;
import android.os.Build;

public class KeepAlive {

    public static void start(Context context) {
        KeepAliveService.start(context);
        KeepAliveReceiver.schedule(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeepAliveJobService.schedule(context);
        }
    }

    public static void stop(Context context) {
        KeepAliveService.stop(context);
        KeepAliveReceiver.cancel(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeepAliveJobService.cancel(context);
        }
    }
}
