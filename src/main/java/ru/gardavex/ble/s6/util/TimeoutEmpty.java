package ru.gardavex.ble.s6.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.gardavex.log.SLog;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Transformer that emits a {@link TimeoutException} if the source Observable
 * emits nothing within the given timeout. The first emitted item cancels the
 * timeout; items and errors of the source, and its completion after an item, are passed
 * through.
 *
 * @param <T> the type of the source and output Observables
 */
public class TimeoutEmpty<T> implements Observable.Transformer<T, T> {

    private static final String TAG = "TimeoutTransformer";

    private final long timeout;

    private final TimeUnit timeUnit;

    private final Scheduler scheduler;

    public static <T> TimeoutEmpty<T> create(final long timeout, TimeUnit timeUnit, final Scheduler scheduler) {
        return new TimeoutEmpty<>(timeout, timeUnit, scheduler);
    }

    private TimeoutEmpty(final long timeout, TimeUnit timeUnit, final Scheduler scheduler) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.scheduler = scheduler;
    }

    @Override
    public Observable<T> call(final Observable<T> observable) {
        // unsafeCreate skips the SafeSubscriber wrapper, so each callback below checks
        // isUnsubscribed itself before signalling.
        return Observable.unsafeCreate(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> sub) {

                // The timer starts before the source is subscribed, so the timeout also covers any
                // time the subscription itself takes.
                Subscription timeoutSub = Observable.timer(timeout, timeUnit, scheduler).subscribe(tick -> {
                    if (!sub.isUnsubscribed()) {
                        sub.onError(new TimeoutException());
                    }
                }, throwable -> {
                    SLog.e(TAG, throwable, "[call] failed: %s", throwable);
                });

                // Every item is forwarded, but only the first one cancels the timer; later items
                // find it already unsubscribed.
                Subscription originSub = observable.subscribe(item -> {
                            if (!sub.isUnsubscribed()) {
                                sub.onNext(item);
                            }

                            //если пришли данные, то нужно отменить таймаут
                            if (!timeoutSub.isUnsubscribed()) {
                                SLog.i(TAG, "Cancel timeout");
                                timeoutSub.unsubscribe();
                            }
                        },
                        throwable -> {
                            if (!sub.isUnsubscribed()) {
                                sub.onError(throwable);
                            }
                        },
                        () -> {
                            // Completion is passed on once an item has cancelled the timer; a
                            // source that completes empty still ends with the timeout.
                            if (timeoutSub.isUnsubscribed() && !sub.isUnsubscribed()) {
                                sub.onCompleted();
                            }
                        }
                );
                // Unsubscribing downstream stops both the timer and the source, so neither keeps
                // running after the consumer leaves.
                sub.add(Subscriptions.create(() -> {
                    if (!timeoutSub.isUnsubscribed()) {
                        SLog.i(TAG, "Cancel timeout");
                        timeoutSub.unsubscribe();
                    }
                    if (!originSub.isUnsubscribed()) {
                        SLog.i(TAG, "Cancel orig");
                        originSub.unsubscribe();
                    }
                }));
            }
        });
    }


}
