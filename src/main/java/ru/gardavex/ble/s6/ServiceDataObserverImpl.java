/*
 * Turns indications on the SERVICE_DATA characteristic into decoded Model values. Each
 * subscription sets up the indication and emits an IndicationEnabled marker when setup reports
 * ready. It then runs every received byte array through the reader and then the decoder. Arrays
 * the reader maps to null are dropped. One reader and decoder pair serves every connection
 * observed through this instance.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;

import ru.gardavex.ble.s6.decoder.Decoder;
import ru.gardavex.ble.s6.decoder.ServiceDataDecoder;
import ru.gardavex.ble.s6.model.IndicationEnabled;
import ru.gardavex.ble.s6.model.Model;
import ru.gardavex.ble.s6.reader.Reader;
import ru.gardavex.ble.s6.reader.ServiceDataReader;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.log.SLog;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class ServiceDataObserverImpl implements ServiceDataObserver {
    private final Reader reader = new ServiceDataReader();
    private final Decoder<Model> decoder = new ServiceDataDecoder();
    private final Scheduler scheduler;

    public ServiceDataObserverImpl(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Observable<Model> observe(RxBleConnection connection) {
        return observeServiceData(connection)
                .doOnSubscribe(() -> SLog.w(TAG, "[observeServiceData] BEGIN"))
                .doOnUnsubscribe(() -> SLog.w(TAG, "[observeServiceData] END"))
                .subscribeOn(scheduler);
    }

    private Observable<Model> observeServiceData(RxBleConnection connection) {
        // Every push to the downstream subscriber checks isUnsubscribed first, so nothing is
        // emitted after teardown.
        return Observable.unsafeCreate((Subscriber<? super Model> subscriber) -> {
            SLog.i(TAG, "[observeServiceData] subscribe");
            // The marker goes out before flattening, so consumers learn the indication is live
            // before any data model arrives; the login and registration flows use it to start
            // their app ID write.
            Subscription subscription = connection.setupIndication(BleUuidExt.Service.Application.SERVICE_DATA)
                    .doOnNext(observable -> {
                        // notify what indication is enabled
                        SLog.i(TAG, "[observeServiceData] indication enabled");
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(new IndicationEnabled());
                        }
                    })
                    .flatMap(values -> values) // now we subscribed for indications
                    .doOnNext(bytes -> SLog.d(TAG, "[observeServiceData] raw: %s", bytes))
                    .map(reader::read)
                    .filter(dataPacket -> dataPacket != null)
                    .map(decoder::decode)
                    .subscribe(model -> {
                        SLog.i(TAG, "[observeServiceData] model: %s", model);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(model);
                        }
                    }, throwable -> {
                        // Failures from indication setup, from read or from decode land here and
                        // end the stream with that error.
                        SLog.e(TAG, throwable, "[observeServiceData] failed: %s", throwable);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(throwable);
                        }
                    });

            // Links the inner indication subscription to the outer subscriber, so downstream
            // unsubscribe stops the indication.
            subscriber.add(Subscriptions.create(() -> {
                SLog.i(TAG, "[observeServiceData] unsubscribe");
                subscription.unsubscribe();
            }));
        });
    }
}
