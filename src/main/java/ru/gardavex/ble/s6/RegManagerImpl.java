/*
 * Registers a BLE device and emits the serial number it reports. Each subscription builds a
 * RegAction that connects, bonds, then listens to decoded service data on that connection. An
 * IndicationEnabled model triggers the app ID write, a Serial model is stored and answered with a
 * SerialAck write, and a RegAck emits the stored serial, completes, and tears down the action's
 * subscriptions. The action's CompositeSubscription holds the main chain and every write, and a
 * failure in any of them fails registration.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import java.util.concurrent.TimeUnit;

import ru.gardavex.ble.s6.model.AppIdAck;
import ru.gardavex.ble.s6.model.IndicationEnabled;
import ru.gardavex.ble.s6.model.Model;
import ru.gardavex.ble.s6.model.MultiPacket;
import ru.gardavex.ble.s6.model.RegAck;
import ru.gardavex.ble.s6.model.Serial;
import ru.gardavex.ble.s6.model.SerialAck;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.BondManager;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RegManagerImpl implements RegManager {
    /**
     * Minutes allowed from subscription to the serial being emitted; since doReg emits at most one
     * item, this bounds the whole registration.
     */
    private static final int TIMEOUT_MIN = 1;

    private final ConnectionManagerSupport connectionManager;
    private final BondManager bondManager;
    private final DeviceStore deviceStore;
    private final ServiceDataObserver serviceDataObserver;
    private final Scheduler scheduler;

    public RegManagerImpl(ConnectionManagerSupport connectionManager,
                          BondManager bondManager,
                          DeviceStore deviceStore,
                          ServiceDataObserver serviceDataObserver,
                          Scheduler scheduler) {
        this.connectionManager = connectionManager;
        this.bondManager = bondManager;
        this.deviceStore = deviceStore;
        this.serviceDataObserver = serviceDataObserver;
        this.scheduler = scheduler;
    }

    /**
     * Nothing connects until subscription, and subscribeOn makes the create lambda in doReg run on
     * the scheduler.
     */
    @Override
    public Observable<String> obtainReg(RxBleDevice device) {
        return doReg(device)
                .timeout(TIMEOUT_MIN, TimeUnit.MINUTES, scheduler)
                .doOnSubscribe(() -> SLog.i(TAG, "[obtainReg] BEGIN"))
                .doOnError(throwable -> SLog.e(TAG, throwable, "[obtainReg] error: %s", throwable))
                .doOnNext(next -> SLog.w(TAG, "[obtainReg] next: %s", next))
                .doOnUnsubscribe(() -> SLog.i(TAG, "[obtainReg] END"))
                .subscribeOn(scheduler);
    }

    private Observable<String> doReg(RxBleDevice device) {
        // One RegAction per subscription; its composite is attached to the subscriber, so
        // downstream unsubscribe or the timeout stops the connection, indication and writes.
        return Observable.unsafeCreate((Subscriber<? super String> subscriber) -> {
            RegAction regAction = new RegAction(subscriber, device);
            subscriber.add(regAction.subscribe());
        });
    }

    /**
     * Per-subscription registration state: connection is set when the connection emits, and
     * serialNum is set when a Serial model arrives.
     */
    private class RegAction {
        private final Subscriber<? super String> subscriber;
        private final RxBleDevice device;
        private CompositeSubscription subscriptions;

        private RxBleConnection connection;
        private String serialNum;

        RegAction(Subscriber<? super String> subscriber, RxBleDevice device) {
            this.subscriber = subscriber;
            this.device = device;
        }

        /**
         * A second call unsubscribes the previous composite before replacing it.
         */
        Subscription subscribe() {
            if (subscriptions != null) {
                subscriptions.unsubscribe();
            }
            // The composite is assigned before the registration stream is subscribed, because
            // sendAppID and sendSerialAck read this field and return early while it is null.
            subscriptions = new CompositeSubscription();
            subscriptions.add(waitRegCompleted());
            return subscriptions;
        }

        /**
         * Steps run in order: connect, store the connection, obtain the bond, then observe service
         * data. The observe flatMap reads the field this.connection rather than a lambda
         * parameter, so the doOnNext that stores it must come first. Each connection emission
         * starts its own bond and observe chain.
         */
        private Subscription waitRegCompleted() {
            return connectionManager.obtainConnection(device)
                    .doOnNext(connection -> this.connection = connection)
                    .flatMap((ignored) -> bondManager.obtainBond(device))
                    .flatMap((ignored) -> serviceDataObserver.observe(connection))
                    .doOnNext(this::sendAppIDIfIndicationEnabled)
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(model -> {
                        SLog.w(TAG, "Frodo <- [waitRegCompleted] %s: ", model);
                        onModelDecoded(model);
                    }, throwable -> {
                        SLog.e(TAG, throwable, "[waitRegCompleted] error: %s", throwable);
                        notifyError(throwable);
                    });
        }

        /**
         * Runs before onModelDecoded sees the model, so the app ID write starts as soon as the
         * indication is up.
         */
        private void sendAppIDIfIndicationEnabled(Model model) {
            if (model instanceof IndicationEnabled) {
                sendAppID();
            }
        }

        /**
         * Writes on the stored connection; the write joins the composite, and a failure fails
         * registration through notifyError.
         */
        private void sendAppID() {
            SLog.w(TAG, "[sendAppID]");

            CompositeSubscription compositeSubscription = subscriptions;
            if (compositeSubscription == null) {
                return;
            }

            compositeSubscription.add(postAppID(connection)
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(bytes -> SLog.i(TAG, "[sendAppID] completed: %s", bytes),
                               throwable -> {
                                   SLog.e(TAG, throwable, "[sendAppID] failed: %s", throwable);
                                   notifyError(throwable);
                               }));
        }

        /**
         * Models other than these three, including IndicationEnabled, are only logged. A Serial
         * may arrive more than once: each one overwrites serialNum and sends another SerialAck.
         */
        private void onModelDecoded(Model model) {
            SLog.i(TAG, "[onModelDecoded] model: %s", model);

            if (model instanceof AppIdAck) {
                SLog.w(TAG, "[onModelDecoded] app_id_confirm");
            } else if (model instanceof Serial) {
                // serialNum lives on this action, so each registration reports its own device's
                // serial.
                serialNum = ((Serial)model).getValue();
                SLog.w(TAG, "[onModelDecoded] serial: %s", serialNum);
                sendSerialAck();
            } else if (model instanceof RegAck) {
                SLog.w(TAG, "[onModelDecoded] reg_completed_confirm");
                // Emits whatever serialNum holds now, which is null if no Serial came before the
                // RegAck. Unsubscribing the composite next stops the indication, the connection
                // chain and pending writes, and CompositeSubscription also cancels at once
                // anything added to it afterwards.
                notifySuccess(serialNum);
                CompositeSubscription compositeSubscription = subscriptions;
                if (compositeSubscription != null) {
                    compositeSubscription.unsubscribe();
                }
            }
        }

        /**
         * Replies to each Serial with one SerialAck write on the stored connection; a failed write
         * fails registration.
         */
        private void sendSerialAck() {
            SLog.w(TAG, "[sendSerialAck]");

            CompositeSubscription compositeSubscription = subscriptions;
            if (compositeSubscription == null) {
                return;
            }

            compositeSubscription.add(postSerialAck(connection)
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(bytes -> SLog.w(TAG, "[sendSerialAck] completed: %s", bytes),
                               throwable -> {
                                   SLog.e(TAG, throwable, "[sendSerialAck] failed: %s", throwable);
                                   notifyError(throwable);
                               }));
        }

        /**
         * Same two-step write as for login: header first, then the payload only after the header
         * write emits, both to SERVICE_DATA, with the app ID taken from deviceStore.obtainAppId().
         */
        private Observable<byte[]> postAppID(RxBleConnection connection) {
            MultiPacket multi = deviceStore.obtainAppId().asPacket();
            return connection.writeCharacteristic(BleUuidExt.Service.Application.SERVICE_DATA, multi.getHeader().getData())
                    .doOnNext(bytes -> SLog.i(TAG, "[AppID] Header written: %s", bytes))
                    .doOnError(throwable -> SLog.e(TAG, "[AppID] Header failed: %s", throwable))
                    .flatMap(multiData -> connection.writeCharacteristic(BleUuidExt.Service.Application.SERVICE_DATA, multi.getPayload().getData()))
                    .doOnNext(bytes -> SLog.e(TAG, "[AppID] Payload written: %s", bytes))
                    .doOnError(throwable -> SLog.e(TAG, "[AppID] Payload failed: %s", throwable));
        }

        /**
         * Builds a new SerialAck per call and writes it as one array.
         */
        private Observable<byte[]> postSerialAck(RxBleConnection connection) {
            SLog.w(TAG, "[SerialAck] start");
            SerialAck serialAck = new SerialAck();
            return connection.writeCharacteristic(BleUuidExt.Service.Application.SERVICE_DATA, serialAck.asArray())
                    .doOnNext(bytes -> SLog.e(TAG, "[SerialAck] SerialAck written: %s", bytes))
                    .doOnError(throwable -> SLog.e(TAG, "[SerialAck] SerialAck failed: %s", throwable));
        }

        /**
         * Error paths from both the main chain and the writes end here; the guard drops errors
         * once the subscriber has unsubscribed.
         */
        private void notifyError(Throwable throwable) {
            if (!subscriber.isUnsubscribed()) {
                SLog.e(TAG, String.format("[notifyError]: %s", throwable));
                subscriber.onError(throwable);
            }
        }

        /**
         * Emits once and completes, skipped if the subscriber is already gone.
         */
        private void notifySuccess(String serialNum) {
            if (!subscriber.isUnsubscribed()) {
                SLog.w(TAG, String.format("[notifySuccess]: %s", serialNum));
                subscriber.onNext(serialNum);
                subscriber.onCompleted();
            }
        }
    }
}
