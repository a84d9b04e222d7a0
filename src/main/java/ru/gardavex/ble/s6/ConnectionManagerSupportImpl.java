/*
 * Obtains a plain BLE connection with a 15-second TimeoutEmpty per attempt and one retry, with
 * subscription and delivery both on the injected scheduler. A separate chain checks that a
 * connected device exposes no HID features. Finding the HID service, or reading the PnP ID, queues
 * a refresh and a UUID fetch and then fails with BleHidException. The connection is emitted only
 * when both the HID service and the PnP ID characteristic are reported not found.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble.exceptions.BleServiceNotFoundException;

import java.util.concurrent.TimeUnit;

import ru.gardavex.ble.s6.exception.BleHidException;
import ru.gardavex.ble.s6.operation.RxBleFetchUuidsOperation;
import ru.gardavex.ble.s6.operation.RxBleRefreshOperation;
import ru.gardavex.ble.s6.util.TimeoutEmpty;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.log.SLog;

import rx.Observable;
import rx.Scheduler;

public class ConnectionManagerSupportImpl implements ConnectionManagerSupport {

    private static final int CONNECT_TIMEOUT = 15;

    private final Scheduler scheduler;
    private final boolean autoConnect = false;

    public ConnectionManagerSupportImpl(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Observable<RxBleConnection> obtainConnection(RxBleDevice device) {
        SLog.w(TAG, "[obtainConnection] %s", device);
        return establishConnection(device)
                .subscribeOn(scheduler)
                .observeOn(scheduler);
    }

    // internals

    private Observable<RxBleConnection> establishConnection(RxBleDevice device) {
        // Deferred so that connect runs anew for each subscriber and start is taken at
        // subscription time; the retry inside still shares that one start.
        return Observable.defer(() -> connect(device));
    }

    private Observable<RxBleConnection> connect(RxBleDevice device) {
        long start = System.currentTimeMillis();

        return device.establishConnection(autoConnect)
                .observeOn(scheduler)
                .compose(TimeoutEmpty.create(CONNECT_TIMEOUT, TimeUnit.SECONDS, scheduler))
                .retry(1)
                .doOnSubscribe(() -> SLog.w(TAG, "[connect] BEGIN: %s (autoConnect='%s')", device, autoConnect))
                .doOnNext(rxBleConnection -> SLog.w(TAG, "[connect] NEXT time: %s ms (autoConnect='%s')", (System.currentTimeMillis() - start), autoConnect))
                .doOnError(throwable -> SLog.e(TAG, "[connect] failed: %s", throwable))
                .doOnUnsubscribe(() -> SLog.w(TAG, "[connect] END"));
    }

    private Observable<RxBleConnection> discoverNotHid(RxBleConnection connection) {
        // If HID is found, handleHidServiceDiscovered errors with BleHidException. Neither handler
        // matches that exception, so it passes to the subscriber.
        return connection.discoverServices()
                .doOnNext(services -> SLog.i(TAG, "[discoverNotHid] %s", services))
                .flatMap(services -> services.getService(BleUuidExt.Service.HID))
                .flatMap(service -> handleHidServiceDiscovered(connection))
                .onErrorResumeNext(throwable -> {
                    SLog.e(TAG, "[discoverNotHid] discover Hid failed: %s", throwable);
                    // A missing HID service becomes success and leads to the PnP ID read; any
                    // other error is rethrown.
                    if (throwable instanceof BleServiceNotFoundException) {
                        return handleServiceNotFound(connection, (BleServiceNotFoundException) throwable);
                    }
                    return Observable.error(throwable);
                })
                .flatMap(connectionWithoutHid -> connection.readCharacteristic(BleUuidExt.Service.Device.PNP_ID))
                .flatMap(bytes -> handlePnpIdRead(connection))
                .onErrorResumeNext(throwable -> {
                    SLog.e(TAG, "[discoverNotHid] read PnpId failed: %s", throwable);
                    // Only a missing PnP ID characteristic resumes with the connection.
                    // BleHidException from either stage, or a failed read, is rethrown.
                    if (throwable instanceof BleCharacteristicNotFoundException) {
                        return handleCharacteristicNotFound(connection, (BleCharacteristicNotFoundException) throwable);
                    }
                    return Observable.error(throwable);
                });
    }

    private Observable<RxBleConnection> handlePnpIdRead(RxBleConnection connection) {
        // Refresh and UUID fetch must both emit before the BleHidException; a failure in either
        // replaces it with its own error.
        return refresh(connection)
                .flatMap(rxBleConnection -> fetchUuids(connection))
                .flatMap(rxBleConnection -> Observable.error(new BleHidException("Pnp id was red")));
    }

    private Observable<RxBleConnection> handleHidServiceDiscovered(RxBleConnection connection) {
        return refresh(connection)
                .flatMap(rxBleConnection -> fetchUuids(connection))
                .flatMap(rxBleConnection -> Observable.error(new BleHidException("Hid service was discovered")));
    }

    private Observable<RxBleConnection> handleServiceNotFound(RxBleConnection connection, BleServiceNotFoundException throwable) {
        return Observable.defer(() -> {
            // Deferred, so the UUID check runs on subscription; only the HID service counts as an
            // expected absence.
            if (throwable.getServiceUUID().equals(BleUuidExt.Service.HID)) {
                return Observable.just(connection);

            }
            return Observable.error(throwable);
        });
    }

    private Observable<RxBleConnection> handleCharacteristicNotFound(RxBleConnection connection, BleCharacteristicNotFoundException throwable) {
        return Observable.defer(() -> {
            // Only PNP_ID counts as an expected absence; other missing characteristics keep their
            // error.
            if (throwable.getCharactersisticUUID().equals(BleUuidExt.Service.Device.PNP_ID)) {
                return Observable.just(connection);

            }
            return Observable.error(throwable);
        });
    }

    private Observable<RxBleConnection> refresh(RxBleConnection connection) {
        // Queued on the connection's operation queue, in turn with other GATT operations, then
        // delivered on the scheduler.
        return connection.queue(new RxBleRefreshOperation(connection))
                .observeOn(scheduler)
                .doOnNext(rxBleConnection -> SLog.i(TAG, "[refresh] completed"))
                .doOnError(throwable -> SLog.i(TAG, "[refresh] failed: %s", throwable));
    }

    private Observable<RxBleConnection> fetchUuids(RxBleConnection connection) {
        return connection.queue(new RxBleFetchUuidsOperation(connection))
                .observeOn(scheduler)
                .doOnNext(rxBleConnection -> SLog.i(TAG, "[fetchUuids] completed"))
                .doOnError(throwable -> SLog.i(TAG, "[fetchUuids] failed: %s", throwable));
    }

}
