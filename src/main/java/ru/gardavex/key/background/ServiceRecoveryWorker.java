/*
 * Runs when queued by LaunchReceiver or by NotificationService.restart. It checks whether any
 * process named exactly as the app package is in the foreground and starts NotificationService
 * only when none is. The start still goes through NotificationService.start, so its permission
 * checks apply.
 */
package ru.gardavex.key.background;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

import ru.gardavex.log.SLog;

public class ServiceRecoveryWorker extends Worker {

    private static final String TAG = "ServiceRecoveryWorker";

    public ServiceRecoveryWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        SLog.v(TAG, "create worker");
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        // The application context is used both for the process check and for starting the service.
        final boolean isInBackground = appInBackground(getApplicationContext());
        SLog.v(TAG, "[doWork] worker is working. appInBackground = %s", isInBackground);

        // For example, if the app is on screen, nothing is started.
        if (isInBackground) {
            NotificationService.start(getApplicationContext());
        }

        // Returns success in both branches, so each queued request finishes after one run.
        return ListenableWorker.Result.success();
    }

    /**
     * True unless a process whose name equals the package name reports IMPORTANCE_FOREGROUND.
     */
    private boolean appInBackground(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        boolean isInBackground = true;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isInBackground = false;
                }
            }
        }
        return isInBackground;
    }
}
