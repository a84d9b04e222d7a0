/*
 * Keeps an empty sticky started service before Android 8. On 8 and later, start and stop only log.
 * START_STICKY has the system recreate the service after killing it. When the app's task is
 * removed, onTaskRemoved sets an exact alarm that restarts the service with the RESTART action
 * three seconds later. The service does no work beyond logging.
 */
package ru.gardavex.ble.s6.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import ru.gardavex.log.SLog;

public class KeepAliveService extends Service {

    private static final String TAG = "KeepAlive-Service";
    private static final long INTERVAL_THREE_SECONDS = TimeUnit.SECONDS.toMillis(3);
    private static final String ACTION_START = "ru.gardavex.key.background.action.START";
    private static final String ACTION_RESTART = "ru.gardavex.key.background.action.RESTART";

    static void start(Context context) {
        // From Oreo on, startService from the background throws IllegalStateException, so the
        // service is not used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SLog.w(TAG, "/start/ skip; for Android 8+");
        } else {
            SLog.i(TAG, "/start/ no args");
            Intent intent = new Intent(context, KeepAliveService.class);
            intent.setAction(ACTION_START);
            context.startService(intent);
        }
    }

    static void stop(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SLog.w(TAG, "/stop/ skip; for Android 8+");
        } else {
            SLog.i(TAG, "/stop/ no args");
            Intent intent = new Intent(context, KeepAliveService.class);
            context.stopService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null supports only the started mode; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SLog.i(TAG, "[onCreate] no args");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLog.i(TAG, "[onStartCommand] %s, flags: %s, startId: %s", intent, flags, startId);
        // START_STICKY asks the system to recreate the service after a kill and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SLog.i(TAG, "[onTaskRemoved] %s", rootIntent);
        // The alarm is registered with the application context, which outlives this service
        // instance.
        restart(getApplicationContext());
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SLog.i(TAG, "[onDestroy] no args");
    }

    void restart(Context context) {
        SLog.w(TAG, "[restart] no args");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentRestartService = new Intent(context, KeepAliveService.class);
        intentRestartService.setAction(ACTION_RESTART);
        PendingIntent restartServicePendingIntent = PendingIntent.getService(
                context,
                /*code*/0,
                intentRestartService,
                pendingIntentMutableFlag()
        );
        // setExactAndAllowWhileIdle, from Marshmallow on, still fires in Doze. Both branches fire
        // three seconds from now on the elapsed-since-boot clock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + INTERVAL_THREE_SECONDS,
                    restartServicePendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + INTERVAL_THREE_SECONDS,
                    restartServicePendingIntent);
        }
    }

    private static int pendingIntentMutableFlag() {
        // Android 12 and later needs an explicit mutability flag. Older versions pass no flags, so
        // an existing matching PendingIntent is reused as it is.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE
                : 0;
    }
}
