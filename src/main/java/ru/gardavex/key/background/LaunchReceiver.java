/*
 * Runs when a broadcast reaches this receiver: it fills its AppStore through the background
 * injection graph and checks whether background work is allowed. Only if it is, it starts
 * NotificationService and queues a one-off ServiceRecoveryWorker under the unique work name
 * "LaunchReceiver".
 */
package ru.gardavex.key.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import ru.gardavex.key.AppStore;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.log.SLog;

/**
 * Starts {@link NotificationService} and enqueues the service recovery worker
 * if app is allowed to run it in background.
 */
public class LaunchReceiver extends BroadcastReceiver {

    @Inject
    AppStore appStore;

    private static final String TAG = "LaunchReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        SLog.v(TAG, "[onReceive] %s", intent);

        // Sets appStore, which is null until this call, so it must come before the check below.
        DIContext.instance().bg().inject(this);

        if (appStore.isBackgroundServiceAllowed()) {
            NotificationService.start(context);

            final WorkManager workManager = WorkManager.getInstance();
            // Retries back off linearly from 10 000 ms. REPLACE cancels any pending request with
            // the same name, so repeated broadcasts leave one queued request. Its name differs
            // from the one NotificationService.restart uses, so both requests can be queued at
            // once.
            final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ServiceRecoveryWorker.class)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                    .build();
            workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, request);
        }
    }
}
