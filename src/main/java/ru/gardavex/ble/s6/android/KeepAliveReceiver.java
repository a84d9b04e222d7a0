/*
 * Keeps an inexact repeating wake-up alarm every fifteen minutes whose only effect is a broadcast
 * to this receiver, which just logs it. schedule and cancel both build the PendingIntent from the
 * same component, action and request code. Because of this the alarm manager matches them, and
 * cancel removes what schedule set.
 */
package ru.gardavex.ble.s6.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import ru.gardavex.log.SLog;

public class KeepAliveReceiver extends BroadcastReceiver {

    private static final String TAG = "KeepAlive-Receiver";
    private static final String ACTION_ALARM = "ru.gardavex.ble.s6.android.action.ALARM";

    static void schedule(Context context) {
        SLog.i(TAG, "/schedule/");
        PendingIntent pendingIntent = createPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Clearing the old alarm first keeps repeated schedule calls from stacking alarms.
            alarmManager.cancel(pendingIntent);
            alarmManager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    pendingIntent
            );
        }
    }

    static void cancel(Context context) {
        SLog.i(TAG, "/cancel/");
        PendingIntent pendingIntent = createPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, KeepAliveReceiver.class);
        intent.setAction(ACTION_ALARM);
        return PendingIntent.getBroadcast(
                context,
                /*code*/0,
                intent,
                pendingIntentMutableFlag()
        );
    }

    private static int pendingIntentMutableFlag() {
        // From Android 12 (S) a mutability flag is required. FLAG_CANCEL_CURRENT replaces any
        // earlier matching PendingIntent, while older versions update an existing one in place.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SLog.i(TAG, "[onReceive] %s", intent);
    }
}
