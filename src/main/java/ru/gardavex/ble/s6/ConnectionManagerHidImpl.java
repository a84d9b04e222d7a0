/*
 * Connects to a BLE device through RxAndroidBle and accepts the link only if discovery finds the
 * HID service and the PnP ID characteristic can be read. On success it emits the connection and
 * sends a one-shot HID profile request through HidManager. When the HID service is missing or the
 * PnP ID read is refused, a refresh and a UUID fetch are queued on the connection, and then the
 * chain fails with BleNotHidException. That error makes obtainConnection ask HidManager to
 * disconnect the HID profile. Every Rx stage is moved onto the injected scheduler.
 */
package ru.gardavex.ble.s6;

import android.bluetooth.BluetoothGatt;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleGattCharacteristicException;
import com.polidea.rxandroidble.exceptions.BleGattOperationType;
import com.polidea.rxandroidble.exceptions.BleServiceNotFoundException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.gardavex.ble.s6.exception.BleNotHidException;
import ru.gardavex.ble.s6.operation.RxBleFetchUuidsOperation;
import ru.gardavex.ble.s6.operation.RxBleRefreshOperation;
import ru.gardavex.ble.s6.util.TimeoutEmpty;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.HidManager;
import ru.gardavex.sdk.ble.model.ConnectionState;
import ru.gardavex.sdk.ble.model.ConnectionStateChanged;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;

public class ConnectionManagerHidImpl implements ConnectionManagerHid {

    private static final String TAG = "ConnectionManagerHid";

    /**
     * Seconds: paired with TimeUnit.SECONDS when passed to TimeoutEmpty, and applied to each
     * connect attempt.
     */
    private static final int CONNECT_TIMEOUT = 15;
    /**
     * With the 10-second period, connectHidProfile issues requests at 0, 10, 20 and 30 seconds,
     * then stops.
     */
    private static final int CONNECT_HID_PROFILE_COUNT = 4;
    private static final int CONNECT_HID_PROFILE_PERIOD = 10;
    /**
     * Milliseconds to wait after service discovery emits before looking up the HID service.
     */
    private static final int DISCOVER_DELAY = 200; // ms

    private final HidManager hidManager;
    private final Scheduler scheduler;
    /**
     * Passed to establishConnection, so a direct connection is requested; it is also echoed in the
     * connect logs.
     */
    private final boolean autoConnect = false;

    /**
     * Holds the repeating request from connectHidProfile. Each new call replaces it, and
     * cancelConnectHidProfile unsubscribes it.
     */
    private Subscription connectHidSubscription;

    public ConnectionManagerHidImpl(HidManager hidManager, Scheduler scheduler) {
        this.hidManager = hidManager;
        this.scheduler = scheduler;
    }

    @Override
    public Observable<RxBleConnection> obtainConnection(RxBleDevice device) {
        // Order matters: the error handler sees failures from connect and discoverHid, and the
        // one-shot HID profile request runs only after discovery has emitted a connection.
        return connect(device)
                .doOnSubscribe(() -> SLog.w(TAG, "[obtainConnection] subscribed[%s]", device.getMacAddress()))
                .flatMap(this::discoverHid)
                .doOnError(throwable -> {
                    SLog.e(TAG, "[obtainConnection] failed[%s]: %s", device.getMacAddress(), throwable);
                    // Only the not-HID outcome triggers a profile disconnect; timeouts and other
                    // GATT errors pass through untouched.
                    if (throwable instanceof BleNotHidException) {
                        disconnectHidProfile(device);
                    }
                })
                .doOnNext(next -> SLog.i(TAG, "[obtainConnection] completed[%s]", device.getMacAddress()))
                .doOnNext(connect -> connectHidProfileOnce(device))
                .subscribeOn(scheduler);
    }

    /**
     * Completes with the first UNKNOWN or CONNECTED state and skips the others. As RxJava 1
     * first() does, it errors if the stream ends without such a state.
     */
    private Observable<ConnectionState> waitUntilConnected(RxBleDevice device) {
        return hidManager.observeConnectionState(device)
                .observeOn(scheduler)
                .doOnNext(stateChanged -> SLog.e(TAG, "[waitUntilConnected] %s", stateChanged))
                .filter(stateChanged -> stateChanged.getState() == ConnectionState.UNKNOWN
                        || stateChanged.getState() == ConnectionState.CONNECTED)
                .first()
                .map(ConnectionStateChanged::getState);
    }

    // internals

    private Observable<RxBleConnection> connect(RxBleDevice device) {
        // Captured when obtainConnection builds the chain, not at subscription. The logged
        // duration therefore includes any failed first attempt before the retry.
        long start = System.currentTimeMillis();
        return device.establishConnection(autoConnect)
                .observeOn(scheduler)
                .compose(TimeoutEmpty.create(CONNECT_TIMEOUT, TimeUnit.SECONDS, scheduler))
                .retry(1)
                .doOnSubscribe(() -> SLog.w(TAG, "[connect] subscribed: %s (autoConnect='%s')", device, autoConnect))
                .doOnNext(rxBleConnection -> SLog.i(TAG, "[connect] next: %s ms (autoConnect='%s')", (System.currentTimeMillis() - start), autoConnect))
                .doOnError(throwable -> SLog.e(TAG, "[connect] failed: %s", throwable))
                .doOnUnsubscribe(() -> SLog.w(TAG, "[connect] unsubscribed: %s", device));
    }

    private Observable<RxBleConnection> discoverHid(RxBleConnection connection) {
        // The PnP ID bytes are discarded; the read only proves the characteristic is readable, and
        // the connection itself is emitted. The final onErrorResumeNext catches failures from
        // discovery, service lookup and the read alike.
        return connection.discoverServices()
                .delay(DISCOVER_DELAY, TimeUnit.MILLISECONDS, scheduler)
                .observeOn(scheduler)
                .doOnSubscribe(() -> SLog.i(TAG, "[discoverHid] subscribed"))
                .flatMap(services -> services.getService(BleUuidExt.Service.HID))
                .flatMap(service -> connection.readCharacteristic(BleUuidExt.Service.Device.PNP_ID))
                .observeOn(scheduler)
                .doOnNext(next -> SLog.i(TAG, "[discoverHid] completed"))
                .map(characteristic -> connection)
                .doOnError(throwable -> SLog.e(TAG, "[discoverHid] failed: %s", throwable))
                .onErrorResumeNext(throwable -> handleDiscoverHidFailed(connection, throwable));
    }

    /**
     * Both recognised cases refresh and fetch UUIDs before failing. If either queued operation
     * fails, that error surfaces instead of BleNotHidException, and the original cause is wrapped
     * only on the success path.
     */
    private Observable<RxBleConnection> handleDiscoverHidFailed(RxBleConnection connection, Throwable throwable) {
        SLog.e(TAG, "[handleDiscoverHidFailed] error: %s", throwable);

        if (isHidServiceNotFound(throwable) || isPnpIdReadNotPermitted(throwable)) {
            return refresh(connection)
                    .flatMap(this::fetchUuids)
                    .flatMap(rxBleConnection -> Observable.defer(() -> Observable.error(new BleNotHidException(throwable))));
        }

        return Observable.error(throwable);
    }

    /**
     * True only when the missing service is HID; a missing service with another UUID yields false,
     * so its error is rethrown unchanged.
     */
    private boolean isHidServiceNotFound(Throwable throwable) {
        if (throwable instanceof BleServiceNotFoundException) {
            BleServiceNotFoundException cause = (BleServiceNotFoundException) throwable;
            return BleUuidExt.Service.HID.equals(cause.getServiceUUID());
        }

        return false;
    }

    private boolean isPnpIdReadNotPermitted(Throwable throwable) {

        if (throwable instanceof BleGattCharacteristicException) {
            BleGattCharacteristicException ex = (BleGattCharacteristicException) throwable;
            SLog.e(TAG, "[isPnpIdReadNotPermitted] characteristic: %s", ex.characteristic);
            // All three must hold: the UUID is PNP_ID, the operation was a read, and the status is
            // GATT_READ_NOT_PERMITTED. A write failure or another status on the same
            // characteristic does not match.
            return ex.characteristic.getUuid().equals(BleUuidExt.Service.Device.PNP_ID) &&
                    ex.getBleGattOperationType() == BleGattOperationType.CHARACTERISTIC_READ &&
                    ex.getStatus() == BluetoothGatt.GATT_READ_NOT_PERMITTED;
        }

        return false;
    }

    private Observable<RxBleConnection> refresh(RxBleConnection connection) {
        // Queued on the connection's own operation queue, so it runs in turn with other GATT
        // operations.
        return connection.queue(new RxBleRefreshOperation(connection))
                .observeOn(scheduler)
                .doOnSubscribe(() -> SLog.i(TAG, "[refresh] subscribed"))
                .doOnNext(rxBleConnection -> SLog.i(TAG, "[refresh] completed"))
                .doOnError(throwable -> SLog.i(TAG, "[refresh] failed: %s", throwable));
    }

    private Observable<RxBleConnection> fetchUuids(RxBleConnection connection) {
        // Same queuing as refresh; handleDiscoverHidFailed runs it only after refresh has emitted.
        return connection.queue(new RxBleFetchUuidsOperation(connection))
                .observeOn(scheduler)
                .doOnSubscribe(() -> SLog.i(TAG, "[fetchUuids] subscribed"))
                .doOnNext(rxBleConnection -> SLog.i(TAG, "[fetchUuids] completed"))
                .doOnError(throwable -> SLog.i(TAG, "[fetchUuids] failed: %s", throwable));
    }

    /**
     * Handles Samsung S6 behaviour while connecting: when the connection state drops
     * from CONNECTING back to DISCONNECTED, a delayed HID profile connection is requested,
     * up to a limited number of tries.
     */
    private class SamsungS6Workaround implements Observable.Transformer<ConnectionStateChanged, ConnectionStateChanged> {

        /**
         * Checked with getAndIncrement, so counts 0, 1 and 2 each schedule a request; the fourth
         * drop sees 3 and only logs.
         */
        private static final int MAX_TRIES = 3;
        private static final int DELAY = 2000;

        private final RxBleDevice device;

        /**
         * Reset on a CONNECTED-after-UNKNOWN transition and on unsubscribe, so the limit applies
         * per connecting streak.
         */
        private final AtomicInteger connectHidProfileCount = new AtomicInteger(0);
        /**
         * The pending delayed HID request. connectHid replaces it and cancelConnectHid cuts it
         * short.
         */
        private Subscription subscription;

        private SamsungS6Workaround(RxBleDevice device) {
            this.device = device;
        }

        @Override
        public Observable<ConnectionStateChanged> call(Observable<ConnectionStateChanged> observable) {
            return observable
                    .doOnNext(stateChanged -> {
                        if (stateChanged.getState() == ConnectionState.DISCONNECTED
                                && stateChanged.getPrevState() == ConnectionState.CONNECTING) {
                            // The counter keeps increasing past the limit; each later drop also
                            // returns early.
                            if (connectHidProfileCount.getAndIncrement() >= MAX_TRIES) {
                                SLog.w(TAG, "[connectHid] max tries reached(%s): %s", device.getMacAddress(), MAX_TRIES);
                                return;
                            }

                            connectHid(device, DELAY);

                        } else if (stateChanged.getState() == ConnectionState.CONNECTING
                                && stateChanged.getPrevState() == ConnectionState.DISCONNECTED) {
                            // A new CONNECTING after DISCONNECTED cancels any delayed request
                            // still pending from the previous drop.
                            cancelConnectHid(device);

                        } else if (stateChanged.getState() == ConnectionState.CONNECTED
                                && stateChanged.getPrevState() == ConnectionState.UNKNOWN) {
                            connectHidProfileCount.set(0);
                        }
                    })
                    .doOnUnsubscribe(() -> connectHidProfileCount.set(0));
        }

        private void cancelConnectHid(RxBleDevice device) {
            // Unsubscribes only a request that is still live, so a finished one is not logged as
            // cancelled.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                SLog.w(TAG, "[cancelConnectHid] completed(%s)", device.getMacAddress());
            }
        }

        private void connectHid(RxBleDevice device, long delay) {
            // Unsubscribes the previous request first, so at most one delayed request is
            // outstanding per transformer instance.
            if (subscription != null) {
                subscription.unsubscribe();
            }

            subscription = hidManager.connectHidProfile(device, delay)
                    .subscribe(next -> SLog.i(TAG, "[connectHid] requested(%s): %s", device.getMacAddress(), next),
                            throwable -> SLog.e(TAG, "[connectHid] failed(%s): %s", device.getMacAddress(), throwable));
        }

    }

    /**
     * The address is only logged; whatever connectHidSubscription holds is cancelled regardless of
     * device.
     */
    private void cancelConnectHidProfile(String address) {
        SLog.i(TAG, "[cancelConnectHidProfile] address: %s", address);

        if (connectHidSubscription != null) {
            connectHidSubscription.unsubscribe();
        }
    }

    /**
     * The subscription is not stored, so cancelConnectHidProfile cannot stop this request; the
     * result and any error are only logged.
     */
    private void connectHidProfileOnce(RxBleDevice device) {
        SLog.e(TAG, "[connectHidProfileOnce] device: %s", device);
        hidManager.connectHidProfile(device)
                .subscribe(connected -> SLog.i(TAG, "[connectHidProfileOnce] requested(%s): %s", device.getMacAddress(), connected),
                        throwable -> SLog.e(TAG, "[connectHidProfileOnce] failed(%s): %s", device.getMacAddress(), throwable));
    }

    private void connectHidProfile(RxBleDevice device) {
        if (connectHidSubscription != null) {
            connectHidSubscription.unsubscribe();
        }

        // Emits at 0, 10, 20 and 30 seconds. flatMap lets a slow request overlap the next one.
        connectHidSubscription = Observable.interval(0, CONNECT_HID_PROFILE_PERIOD, TimeUnit.SECONDS, scheduler)
                .take(CONNECT_HID_PROFILE_COUNT)
                .flatMap(time -> hidManager.connectHidProfile(device))
                .subscribe(connected -> SLog.i(TAG, "[connectHidProfile] requested(%s): %s", device.getMacAddress(), connected),
                        throwable -> SLog.e(TAG, "[connectHidProfile] failed(%s): %s", device.getMacAddress(), throwable));
    }

    private void disconnectHidProfile(RxBleDevice device) {
        // Fire-and-forget: the result and any error are only logged, never returned to
        // obtainConnection's subscriber.
        hidManager.disconnectHidProfile(device)
                .subscribe(aBoolean -> SLog.i(TAG, "[disconnectHidProfile] requested(%s): %s", device.getMacAddress(), aBoolean),
                        throwable -> SLog.e(TAG, "[disconnectHidProfile] failed(%s): %s", device.getMacAddress(), throwable));
    }

}
