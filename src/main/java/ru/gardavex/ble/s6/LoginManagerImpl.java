/*
 * Runs a login handshake on an open BLE connection and emits that same connection once the device
 * acknowledges it. Each subscription builds a fresh LoginAction, which listens to decoded service
 * data. When the indication is reported enabled, it writes the app ID as a header and then a
 * payload. The first AppIdAck ends the flow with success. The action's CompositeSubscription holds
 * the indication and every write and is tied to the subscriber, so unsubscribing stops them all,
 * while an error from the indication or a write fails the flow.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;

import java.util.concurrent.TimeUnit;

import ru.gardavex.ble.s6.model.AppIdAck;
import ru.gardavex.ble.s6.model.IndicationEnabled;
import ru.gardavex.ble.s6.model.Model;
import ru.gardavex.ble.s6.model.MultiPacket;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.log.SLog;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class LoginManagerImpl implements LoginManager {
    /**
     * Minutes allowed for the whole handshake, measured on the shared scheduler.
     */
    private static final int TIMEOUT_MIN = 1;

    private final DeviceStore deviceStore;
    private final ServiceDataObserver serviceDataObserver;
    /**
     * Scheduler used for subscribing, observing and timing every stream in this class, including
     * the timeout clock.
     */
    private final Scheduler scheduler;

    public LoginManagerImpl(DeviceStore deviceStore,
                            ServiceDataObserver serviceDataObserver,
                            Scheduler scheduler) {
        this.deviceStore = deviceStore;
        this.serviceDataObserver = serviceDataObserver;
        this.scheduler = scheduler;
    }

    /**
     * The single value emitted is the input connection, which replaces the AppIdAck through map.
     * Because at most one item is emitted, the timeout runs from subscription to that item: with
     * no AppIdAck within a minute, the stream fails with a TimeoutException.
     */
    @Override
    public Observable<RxBleConnection> obtainLogin(RxBleConnection connection) {
        SLog.i(TAG, "[obtainLogin] conn: %s", connection);
        // Taken when obtainLogin is called, not at subscription, so the logged time also counts
        // any delay before subscribing.
        final long startTimeMillis = System.currentTimeMillis();

        // unsafeCreate runs once per subscription, so each subscriber gets its own LoginAction and
        // its own writes. Adding the returned composite to the subscriber lets downstream
        // unsubscribe, or the timeout, cancel the indication and any pending write.
        return Observable.unsafeCreate((Subscriber<? super Model> subscriber) -> {
            LoginAction loginAction = new LoginAction(subscriber, connection);
            subscriber.add(loginAction.subscribe());
        })
                .timeout(TIMEOUT_MIN, TimeUnit.MINUTES, scheduler)
                .map(model -> connection)
                .doOnSubscribe(() -> SLog.w(TAG, "[obtainLogin] BEGIN"))
                .doOnNext(conn -> SLog.w(TAG, "[obtainLogin] time: %s, conn: %s", System.currentTimeMillis() - startTimeMillis, conn))
                .doOnError(throwable -> SLog.e(TAG, "[obtainLogin] error: ", throwable))
                .doOnUnsubscribe(() -> SLog.w(TAG, "[obtainLogin] END"))
                .subscribeOn(scheduler);
    }

    /**
     * Per-subscription handshake state; subscriptions stays null until subscribe() runs and then
     * holds the indication stream plus every write started from it.
     */
    private class LoginAction {
        private final Subscriber<? super Model> subscriber;
        private final RxBleConnection connection;
        private CompositeSubscription subscriptions;

        LoginAction(Subscriber<? super Model> subscriber, RxBleConnection connection) {
            this.subscriber = subscriber;
            this.connection = connection;
        }

        /**
         * A second call unsubscribes the previous composite before replacing it, so one action
         * never keeps two handshakes alive. The caller attaches the returned composite to the
         * subscriber.
         */
        Subscription subscribe() {
            if (subscriptions != null) {
                subscriptions.unsubscribe();
            }
            // The composite is assigned before the indication stream is subscribed, because
            // sendAppID reads this field and returns early while it is null.
            subscriptions = new CompositeSubscription();
            subscriptions.add(waitAppIdAck());
            return subscriptions;
        }

        private Subscription waitAppIdAck() {
            SLog.i(TAG, "[waitAppIdAck] start");
            // The send hook sits before the filter because IndicationEnabled is not an AppIdAck;
            // after the filter it would never fire, no app ID would be written, and the flow could
            // end only by timeout.
            return serviceDataObserver.observe(connection)
                    .doOnNext(model -> SLog.i(TAG, "Frodo <- [waitAppIdAck] model: %s", model.getClass().getSimpleName()))
                    .doOnNext(this::sendAppIDIfIndicationEnabled)
                    .filter(model -> model instanceof AppIdAck)
                    .cast(AppIdAck.class)

                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(appIdAck -> {
                        SLog.w(TAG, "Frodo <- [waitAppIdAck] completed");
                        // Hands the ack to the subscriber and completes it; obtainLogin then maps
                        // the ack to the connection.
                        notifySuccess(appIdAck);
                    }, throwable -> {
                        SLog.e(TAG, throwable, "[waitAppIdAck] error: %s", throwable);
                        notifyError(throwable);
                    });
        }

        private void sendAppIDIfIndicationEnabled(Model model) {
            if (model instanceof IndicationEnabled) {
                sendAppID();
            }
        }

        /**
         * The write's subscription joins the action's composite, so it is cancelled together with
         * the indication, and a failed write fails the whole login through notifyError.
         */
        private void sendAppID() {
            SLog.i(TAG, "[sendAppID]");

            // Read once into a local so the null check and the add use the same reference.
            CompositeSubscription compositeSubscription = subscriptions;
            if (compositeSubscription == null) {
                return;
            }

            compositeSubscription.add(postAppID(connection)
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(bytes -> SLog.i(TAG, "[sendAppID] completed: %s", bytes),
                               throwable -> {
                                   SLog.e(TAG, throwable, "[sendAppID] error: %s", throwable);
                                   notifyError(throwable);
                               }));
        }

        /**
         * Writes the app ID packet to the SERVICE_DATA characteristic in two steps. flatMap starts
         * the payload write only after the header write emits, so the payload never goes before
         * the header and a header failure skips it. The returned stream emits the payload write's
         * result.
         */
        private Observable<byte[]> postAppID(RxBleConnection connection) {
            SLog.i(TAG, "[AppID] send");
            // The packet is built at each call, that is at each IndicationEnabled, from the app ID
            // the store holds at that moment.
            MultiPacket multi = deviceStore.getAppId().asPacket();
            return connection.writeCharacteristic(BleUuidExt.Service.Application.SERVICE_DATA, multi.getHeader().getData())
                    .doOnNext(bytes -> SLog.i(TAG, "[AppID] Header written: %s", bytes))
                    .doOnError(throwable -> SLog.e(TAG, "[AppID] Header failed: %s", throwable))
                    .flatMap(multiData -> connection.writeCharacteristic(BleUuidExt.Service.Application.SERVICE_DATA, multi.getPayload().getData()))
                    .doOnNext(bytes -> SLog.i(TAG, "[AppID] Payload written: %s", bytes))
                    .doOnError(throwable -> SLog.e(TAG, "[AppID] Payload failed: %s", throwable));
        }

        /**
         * Shared by the indication and write error paths; the guard drops an error that arrives
         * once the subscriber has unsubscribed.
         */
        private void notifyError(Throwable throwable) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(throwable);
            }
        }

        /**
         * Emits one model and completes; does nothing if the subscriber is already unsubscribed.
         */
        private void notifySuccess(Model model) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(model);
                subscriber.onCompleted();
            }
        }
    }
}
