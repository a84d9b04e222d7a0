/*
 * Turns indications on the STATUS characteristic into Model values decoded by StatusCodec. Each
 * subscription sets up the indication and first emits an IndicationEnabled marker. It then emits
 * one decoded model per received byte array, with no reader step or null filter. Downstream
 * unsubscribe stops the indication.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;

import ru.gardavex.ble.s6.decoder.StatusCodec;
import ru.gardavex.ble.s6.model.IndicationEnabled;
import ru.gardavex.ble.s6.model.Model;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.log.SLog;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class StatusObserverImpl implements StatusObserver {
    private final Scheduler scheduler;

    public StatusObserverImpl(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Observable<Model> observe(RxBleConnection connection) {
        return observeStatus(connection)
                .doOnSubscribe(() -> SLog.w(TAG, "[observeStatus] BEGIN"))
                .doOnUnsubscribe(() -> SLog.w(TAG, "[observeStatus] END"))
                .subscribeOn(scheduler);
    }

    private Observable<Model> observeStatus(RxBleConnection connection) {
        return Observable.unsafeCreate((Subscriber<? super Model> subscriber) -> {
           SLog.w(TAG, "[observeStatus] subscribe");
           // The two observeOn calls move both the IndicationEnabled marker and each decoded value
           // onto the scheduler before they are emitted.
           Subscription subscription = connection.setupIndication(BleUuidExt.Service.Application.STATUS)
                   .observeOn(scheduler)
                   .doOnNext(observable -> {
                       // notify what indication is enabled
                       SLog.i(TAG, "[observeStatus] indication enabled");
                       if (!subscriber.isUnsubscribed()) {
                           subscriber.onNext(new IndicationEnabled());
                       }
                   })
                   .flatMap(values -> values)
                   .observeOn(scheduler)
                   .doOnNext(bytes -> SLog.d(TAG, "[observeStatus] raw: %s", bytes))
                   .map(StatusCodec::decode)
                   .subscribe(status -> {
                       SLog.i(TAG, "[observeStatus] next: %s", status);
                       if (!subscriber.isUnsubscribed()) {
                           subscriber.onNext(status);
                       }
                   }, throwable -> {
                       // An exception from setup or from StatusCodec.decode ends the stream with
                       // that error, unless the subscriber has already unsubscribed.
                       SLog.e(TAG, "[observeStatus] failed: %s", throwable);
                       if (!subscriber.isUnsubscribed()) {
                           subscriber.onError(throwable);
                       }
                   });

           // Ties the indication subscription to the outer subscriber so that downstream
           // unsubscribe stops it.
           subscriber.add(Subscriptions.create(() -> {
               SLog.i(TAG, "[observeStatus] unsubscribe");
               subscription.unsubscribe();
           }));
        });
    }
}
