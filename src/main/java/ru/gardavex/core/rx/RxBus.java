/*
 * Process-wide event bus: post pushes any object into a serialized PublishSubject, and observe
 * hands out a stream of one exact class.
 */
package ru.gardavex.core.rx;

import rx.BackpressureOverflow;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class RxBus {

    private static final int BACK_PRESSURE_CAPACITY = 500;

    public static RxBus getDefault() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Posts from several threads are serialized; subscribers see only events posted after they
     * subscribe.
     */
    private Subject<Object, Object> bus = PublishSubject.create().toSerialized();

    @SuppressWarnings("unchecked")
    public <T> Observable<T> observe(Class<T> watchClass) {
        // Matches the exact class, so subclass instances are skipped; past 500 buffered events the
        // oldest are dropped.
        return bus
                .filter(o -> o.getClass().equals(watchClass))
                .cast(watchClass)
                .onBackpressureBuffer(BACK_PRESSURE_CAPACITY, null, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST);
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    private static class InstanceHolder {
        private static final RxBus INSTANCE = new RxBus();
    }
}
