/*
 * Keeps a persisted job that runs every 15 minutes and holds each run open for just under that
 * period. schedule replaces any job with the same ID, and cancel removes it. Each onStartJob
 * starts an Rx timer. When the timer fires on the main thread, the job is finished with a
 * reschedule request. onStopJob cancels any timer still pending. The single subscription field is
 * shared by the start and stop callbacks.
 */
package ru.gardavex.ble.s6.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import ru.gardavex.log.SLog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class KeepAliveJobService extends JobService {

    /**
     * 15 × 60000 − 3000 = 897000 ms, so the timer fires three seconds before a full 15-minute
     * period has passed.
     */
    private static final long TIMEOUT = TimeUnit.MINUTES.toMillis(15) - 3000;
    private static final int ID = 1;
    private static final String TAG = "KeepAlive-JobService";
    private Subscription subscription;

    static void schedule(Context context) {
        SLog.i(TAG, "/schedule/");
        JobInfo jobInfo = new JobInfo.Builder(ID, new ComponentName(context, KeepAliveJobService.class))
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Cancelling first means repeated calls leave exactly one job with this ID, built from
            // the latest parameters.
            jobScheduler.cancel(ID);
            jobScheduler.schedule(jobInfo);
        }
    }

    static void cancel(Context context) {
        SLog.i(TAG, "/cancel/");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(ID);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SLog.i(TAG, "[onCreate] no args");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLog.i(TAG, "[onStartCommand] %s, flags: %s, startId: %s", intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        SLog.i(TAG, "[onStartJob] jobId: %s, extras: %s", jobParams.getJobId(), jobParams.getExtras());
        // Drops any timer left from an earlier run, so only one jobFinished call can be pending.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.timer(TIMEOUT, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    SLog.i(TAG, "[onStartJob] completed: ");
                    jobFinished(jobParams, true);
                });
        // true tells the system the work goes on asynchronously until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        SLog.i(TAG, "[onStopJob] jobId: %s, extras: %s", jobParams.getJobId(), jobParams.getExtras());
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // true asks the system to reschedule the job after it has been stopped.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SLog.i(TAG, "[onDestroy] no args");
    }
}
