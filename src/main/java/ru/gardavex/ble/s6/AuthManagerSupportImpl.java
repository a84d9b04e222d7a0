/*
 * Authorizes a BLE device in one of two ways. If the device store already marks its address as
 * registered, it logs in; otherwise it registers the device first and then logs in. Login scans
 * for the device advertising the control service, connects, and passes the connection to the login
 * manager. Registration marks the address as registered, and when bonding reports the device as
 * already bonded it logs in and reads the serial instead. While a start subscription lives, a side
 * subscription watches the HID profile state and tears it down when it connects. Progress is
 * published through the state holder.
 */
package ru.gardavex.ble.s6;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.exceptions.AlreadyBondedException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.gardavex.ble.s6.exception.BleHidException;
import ru.gardavex.ble.s6.operation.RxBleFetchUuidsOperation;
import ru.gardavex.ble.s6.operation.RxBleRefreshOperation;
import ru.gardavex.ble.s6.state.StateLogin;
import ru.gardavex.ble.s6.state.StateRegCompleted;
import ru.gardavex.ble.s6.state.StateRegFailed;
import ru.gardavex.ble.s6.state.StateRegInProgress;
import ru.gardavex.ble.s6.state.StateSearch;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.HidManager;
import ru.gardavex.sdk.ble.model.ConnectionState;
import ru.gardavex.sdk.ble.util.BleUtil;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;

/**
 * Instances come only from Builder, because the constructor is private. Every collaborator is
 * final, and the only mutable state is the connection-state watcher subscription.
 */
public class AuthManagerSupportImpl implements AuthManagerSupport {

    private static final String MOTO = "V66";

    private final HidManager hidManager;
    private final StateHolderSupport stateHolder;
    private final ConnectionManagerSupport connectionManager;
    private final RegManager regManager;
    private final BleScanner bleScanner;
    private final LoginManager loginManager;
    private final DeviceStore deviceStore;
    private final Scheduler scheduler;

    /**
     * Holds the current HID connection-state watcher. Each new start subscription cancels the
     * previous watcher before storing its own, and unsubscribing from start cancels it.
     */
    private Subscription subscription;

    /**
     * Copies each builder reference once, so later setter calls on the same builder do not change
     * this instance.
     */
    private AuthManagerSupportImpl(Builder builder) {
        this.stateHolder = builder.stateHolder;
        this.hidManager = builder.hidManager;
        this.connectionManager = builder.connectionManager;
        this.regManager = builder.regManager;
        this.bleScanner = builder.bleScanner;
        this.loginManager = builder.loginManager;
        this.deviceStore = builder.deviceStore;
        this.scheduler = builder.scheduler;
    }

    @Override
    public Observable<RxBleConnection> start(RxBleDevice rxBleDevice) {
        // The HID watcher starts when the caller subscribes and is cancelled when the caller
        // unsubscribes. Its lifetime follows the returned stream, not whether login succeeded.
        return startSupport(rxBleDevice)
                .doOnSubscribe(() -> observeConnectionState(rxBleDevice))
                .doOnUnsubscribe(() -> {
                    // The field is null only while no watcher has ever been assigned.
                    if (subscription != null) {
                        subscription.unsubscribe();
                    }
                });
    }

    private void observeConnectionState(RxBleDevice rxBleDevice) {
        // Cancels a watcher left from an earlier start so two watchers do not run at once.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Events are handled on the injected scheduler. The watcher stays subscribed until
        // cancelled, and it logs errors rather than passing them into the start stream.
        subscription = hidManager.observeConnectionState(rxBleDevice)
                .observeOn(scheduler)
                .subscribe(connectionState -> {
                    ConnectionState status = connectionState.getState();
                    // Reaching CONNECTING or CONNECTED on the HID profile is treated as wrong
                    // here: the profile is disconnected and an SDP UUID fetch is requested for the
                    // device. Other states are ignored.
                    if (status == ConnectionState.CONNECTING || status == ConnectionState.CONNECTED) {
                        SLog.w(TAG, "[observeConnectionState] incorrect connection state: %s", status);
                        disconnectHidProfile(rxBleDevice);
                        BluetoothDevice bluetoothDevice = rxBleDevice.getBluetoothDevice();
                        BleUtil.fetchUuidsWithSdp(bluetoothDevice);
                    }
                }, throwable -> {
                    SLog.e(TAG, "[observeConnectionState] failed: %s", throwable);
                });
    }

    private Observable<RxBleConnection> startSupport(RxBleDevice device) {
        return Observable
                .defer(() -> {
                    SLog.w(TAG, "[startSupport] start");

                    String address = device.getMacAddress();
                    if (deviceStore.isRegistered(address)) {
                        // Already registered. Logging in
                        return login(device);
                    } else {
                        return register(device)
                                .flatMap(rc -> {
                                    // The already-bonded fallback has already logged in and holds
                                    // a live connection, so that connection is emitted directly. A
                                    // normal registration result still needs a separate login.
                                    if (rc instanceof RegLoggedIn) {
                                        RegLoggedIn regLoggedIn = (RegLoggedIn) rc;
                                        return Observable.just(regLoggedIn.rxBleConnection);
                                    } else {
                                        return login(device);
                                    }
                                });
                    }
                });
    }

    private Observable<RxBleConnection> login(RxBleDevice device) {
        // Scans at low power for this address advertising the control service and takes the first
        // match; first() stops the scan and fails if the scan completes with no match. It then
        // rejects HID devices, connects, publishes the login state and hands the connection to the
        // login manager.
        return bleScanner.scanLowPower(device.getMacAddress(), BleUuidExt.Service.Application.CONTROL)
                .doOnSubscribe(() -> stateHolder.setState(new StateSearch(device.getMacAddress())))
                .first()
                .flatMap(bleDevice -> {
                    SLog.i(TAG, "[login] device from scanner: %s", bleDevice);
                    boolean isHid = bleDevice.isHID();
                    // A device advertising HID is never logged in. migrateToHidAndFail moves it to
                    // the HID profile and ends this stream with an error.
                    if (isHid) {
                        SLog.e(TAG, "[login] HID device detected: %s", bleDevice);
                        return migrateToHidAndFail(device);
                    }
                    return Observable.just(bleDevice);
                })
                .flatMap(o -> connectionManager.obtainConnection(device))
                .doOnNext(o -> stateHolder.setState(new StateLogin(device.getMacAddress())))
                .flatMap(loginManager::obtainLogin)
                .doOnSubscribe(() -> SLog.w(TAG, "[login] BEGIN"))
                .doOnUnsubscribe(() -> SLog.w(TAG, "[login] END"))
                .doOnNext(o -> SLog.w(TAG, "[login] completed"))
                .doOnError(throwable -> SLog.e(TAG, "[login] failed: %s", throwable));
    }

    private Observable<RegCompleted> register(RxBleDevice device) {
        // This is logged when the stream is built, not when it is subscribed.
        SLog.w(TAG, "[register] start");
        // obtainReg emits a serial. Each serial first marks the address as registered, then
        // publishes the completed state, then is wrapped in a RegCompletedImpl.
        return regManager.obtainReg(device)
                .doOnSubscribe(() -> stateHolder.setState(new StateRegInProgress(device.getMacAddress())))
                .doOnNext(serial -> saveRegistered(device, serial))
                .doOnNext(serial -> stateHolder.setState(new StateRegCompleted(device.getMacAddress())))
                .map(RegCompletedImpl::new)
                .cast(RegCompleted.class)
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof AlreadyBondedException) {
                        SLog.e(TAG, throwable, "[register] already bonded: %s", throwable);
                        return login(device)
                                .flatMap(connection ->
                                        readSerial(connection)
                                                .doOnNext(serial -> saveRegistered(device, serial))
                                                .map(serial -> new RegLoggedIn(connection)));
                    }
                    return Observable.error(throwable);
                })
                .doOnError(throwable -> {
                    SLog.e(TAG, throwable, "[register] Reg Failed: %s", throwable);
                    stateHolder.setState(new StateRegFailed(device.getMacAddress()));
                })
                .subscribeOn(scheduler);
    }

    private Observable<String> readSerial(RxBleConnection connection) {
        // Reads the serial characteristic, decodes the bytes with the platform default charset and
        // trims surrounding whitespace. A null value yields an empty string.
        return connection.readCharacteristic(BleUuidExt.Service.Device.SERIAL)
                .map(rawSerial -> {
                    SLog.e(TAG, "[readSerial] raw: %s", rawSerial);
                    if (rawSerial == null) {
                        return "";
                    }
                    return new String(rawSerial).trim();
                });
    }

    private Observable<String> readModel(RxBleConnection connection) {
        return connection.readCharacteristic(BleUuidExt.Service.Device.MODEL)
                .map(rawModel -> {
                    SLog.e(TAG, "[readModel] raw: %s", rawModel);
                    if (rawModel == null) {
                        return "";
                    }
                    return new String(rawModel).trim();
                });
    }

    /**
     * Common type for the two registration outcomes, which lets startSupport tell a plain
     * registration from one that already logged in by using instanceof.
     */
    private interface RegCompleted {

    }

    private static class RegCompletedImpl implements RegCompleted {

        final String serial;

        private RegCompletedImpl(String serial) {
            this.serial = serial;
        }
    }

    /**
     * Outcome of the already-bonded path, holding the connection that the fallback login produced.
     */
    private static class RegLoggedIn implements RegCompleted {

        final RxBleConnection rxBleConnection;

        private RegLoggedIn(RxBleConnection rxBleConnection) {
            this.rxBleConnection = rxBleConnection;
        }

        public RxBleConnection getRxBleConnection() {
            return rxBleConnection;
        }
    }


    /**
     * Only the address is stored as registered; the serial is logged but not persisted.
     */
    private void saveRegistered(RxBleDevice device, String serial) {
        String address = device.getMacAddress();
        SLog.w(TAG, "[saveRegistered] Reg Completed: address=%s, serial=%s", address, serial);
        deviceStore.setRegistered(address, true);
    }

    private Observable<RxBleConnection> migrateToHidAndFail(RxBleDevice device) {
        // Opens a connection, migrates it to HID, requests the HID profile connection, then turns
        // each emitted connection into a BleHidException, so this stream never yields a
        // connection. On any failure along the way the HID profile is disconnected instead.
        return connectionManager.obtainConnection(device)
                .observeOn(scheduler)
                .flatMap(this::migrateToHid)
                .doOnNext(c -> connectHidProfile(device))
                .doOnError(throwable -> disconnectHidProfile(device))
                .flatMap(o -> Observable.defer(() -> {
                    String msg = "hid uuid found for none hid device: " + device;
                    return Observable.error(new BleHidException(msg));
                }));
    }

    private Observable<RxBleConnection> migrateToHid(RxBleConnection connection) {
        // The refresh and UUID-fetch operations run in order through the connection queue before
        // services are discovered again. The HID service lookup only has to emit; its value is
        // replaced by the connection.
        return refresh(connection)
                .flatMap(this::fetchUuids)
                .flatMap(RxBleConnection::discoverServices)
                .doOnNext(rxBleDeviceServices -> SLog.i(TAG, "[migrateToHid] uuids: %s", (Object) getUuids(rxBleDeviceServices)))
                .flatMap(rxBleDeviceServices -> rxBleDeviceServices.getService(BleUuidExt.Service.HID))
                .map(o -> connection)
                .doOnError(e -> SLog.e(TAG, "[migrateToHid] failed: %s", e));
    }

    private Observable<RxBleConnection> refresh(RxBleConnection connection) {
        // Runs the refresh operation through the connection's operation queue, then continues on
        // the scheduler.
        return connection
                .queue(new RxBleRefreshOperation(connection))
                .observeOn(scheduler)
                .doOnNext(rxBleConnection -> SLog.i(TAG, "[refresh] completed"))
                .doOnError(e -> SLog.i(TAG, "[refresh] failed: %s", e));
    }

    private Observable<RxBleConnection> fetchUuids(RxBleConnection connection) {
        // Runs the UUID-fetch operation through the connection's queue, after the refresh in
        // migrateToHid, then continues on the scheduler.
        return connection
                .queue(new RxBleFetchUuidsOperation(connection))
                .observeOn(scheduler)
                .doOnNext(rxBleConnection -> SLog.i(TAG, "[fetchUuids] completed"))
                .doOnError(e -> SLog.i(TAG, "[fetchUuids] failed: %s", e));

    }

    private void connectHidProfile(RxBleDevice rxBleDevice) {
        // Fire-and-forget: the subscription is not kept, so the request cannot be cancelled and
        // its outcome is only logged.
        hidManager.connectHidProfile(rxBleDevice)
                .observeOn(scheduler)
                .subscribe(
                        aVoid -> SLog.i(TAG, "[connectHidProfile] completed: %s", aVoid),
                        throwable -> SLog.e(TAG, "[connectHidProfile] failed: %s", throwable));
    }

    private void disconnectHidProfile(RxBleDevice rxBleDevice) {
        // Also fire-and-forget; it is called from both the connection-state watcher and the failed
        // migration path.
        hidManager.disconnectHidProfile(rxBleDevice)
                .observeOn(scheduler)
                .subscribe(
                        aVoid -> SLog.i(TAG, "[disconnectHidProfile] completed: %s", aVoid),
                        throwable -> SLog.e(TAG, "[disconnectHidProfile] failed: %s", throwable)
                );
    }

    private UUID[] getUuids(RxBleDeviceServices rxBleDeviceServices) {
        // Returns null when the services object or its list is missing. Otherwise it returns the
        // service UUIDs in list order, keeping duplicates; for example, two services give a
        // two-element array.
        if (rxBleDeviceServices == null || rxBleDeviceServices.getBluetoothGattServices() == null) {
            return null;
        } else {
            List<UUID> uuids = new ArrayList<>(rxBleDeviceServices.getBluetoothGattServices().size());
            for (BluetoothGattService bluetoothGattService : rxBleDeviceServices.getBluetoothGattServices()) {
                UUID uuid = bluetoothGattService.getUuid();
                uuids.add(uuid);
            }
            return uuids.toArray(new UUID[uuids.size()]);
        }
    }

    /**
     * Setters return the builder for chaining. build does no validation, so any collaborator whose
     * setter was not called stays null.
     */
    public static final class Builder {

        private StateHolderSupport stateHolder;
        private HidManager hidManager;
        private ConnectionManagerSupport connectionManager;
        private RegManager regManager;
        private BleScanner bleScanner;
        private LoginManager loginManager;
        private DeviceStore deviceStore;
        private Scheduler scheduler;

        public Builder setStateHolder(StateHolderSupport stateHolder) {
            this.stateHolder = stateHolder;
            return this;
        }

        public Builder setHidManager(HidManager hidManager) {
            this.hidManager = hidManager;
            return this;
        }

        public Builder setConnectionManager(ConnectionManagerSupport connectionManager) {
            this.connectionManager = connectionManager;
            return this;
        }

        public Builder setRegManager(RegManager regManager) {
            this.regManager = regManager;
            return this;
        }

        public Builder setBleScanner(BleScanner bleScanner) {
            this.bleScanner = bleScanner;
            return this;
        }

        public Builder setLoginManager(LoginManager loginManager) {
            this.loginManager = loginManager;
            return this;
        }

        public Builder setDeviceStore(DeviceStore deviceStore) {
            this.deviceStore = deviceStore;
            return this;
        }

        public Builder setScheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public AuthManagerSupport build() {
            return new AuthManagerSupportImpl(this);
        }

    }

}
