/*
 * Restarts a silent stream. If no item arrives within 15 seconds of subscribing or of the last
 * item, the TimeoutException is absorbed and the source is resubscribed after 100 ms. Any other
 * error passes through, and there is no limit on the number of restarts.
 */
package ru.gardavex.ble.s6;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.gardavex.log.SLog;

import rx.Observable;

public final class NougatScanTimeout<T> implements Observable.Transformer<T, T> {
    private static final long TIMEOUT = 15;
    private static final int RESTART_DELAY = 100;
    private static final String TAG = "BleScanner-Timeout";

    public static <T> NougatScanTimeout<T> create() {
        return new NougatScanTimeout<>();
    }

    private NougatScanTimeout() {
        // private constructor
    }

    @Override
    public Observable<T> call(Observable<T> tObservable) {
        return tObservable.timeout(TIMEOUT, TimeUnit.SECONDS)
                .retryWhen(this::getErrorOrTimer);
    }

    /**
     * Returning the 100 ms timer makes retryWhen resubscribe when it fires, while returning
     * Observable.error ends the stream with that throwable.
     */
    private Observable<Long> getErrorOrTimer(Observable<? extends Throwable> observable) {
        return observable.flatMap(throwable -> {
            SLog.w(TAG, "[getErrorOrTimer] error: %s", throwable);
            if (throwable instanceof TimeoutException) {
                return Observable.timer(RESTART_DELAY, TimeUnit.MILLISECONDS);
            }
            return Observable.error(throwable);
        });
    }
}
