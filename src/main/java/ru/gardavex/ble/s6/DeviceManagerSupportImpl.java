/*
 * Runs the connection flow for one BLE device, identified by its address. start records the
 * address, registers listeners for scan possibility and bond state, and then calls startInternal.
 * startInternal looks up the device, authenticates through authManager, keeps the resulting
 * connection, enables indications on the STATUS characteristic and forwards each decoded Mode
 * status to modeObservable. Any error in that chain goes to handleStartFailed, which chooses a
 * registration-failed, unpaired, HID, on-hold or delayed-restart outcome. States are published
 * through stateHolder and mirrored back into the state field, which start and the scan listener
 * read. Command methods write to the stored connection and fail with IllegalStateException while
 * it is null.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleScanException;

import java.util.concurrent.TimeUnit;

import ru.gardavex.ble.s6.event.EventMode;
import ru.gardavex.ble.s6.exception.BleHidException;
import ru.gardavex.ble.s6.exception.BleUnpairedException;
import ru.gardavex.ble.s6.exception.DecodingException;
import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.Packet;
import ru.gardavex.ble.s6.model.cmd.Result;
import ru.gardavex.ble.s6.model.status.Status;
import ru.gardavex.ble.s6.model.status.StatusCodec;
import ru.gardavex.ble.s6.model.status.mode.Mode;
import ru.gardavex.ble.s6.state.State;
import ru.gardavex.ble.s6.state.StateIdle;
import ru.gardavex.ble.s6.state.StateOnHold;
import ru.gardavex.ble.s6.state.StateReady;
import ru.gardavex.ble.s6.state.StateRegFailed;
import ru.gardavex.ble.s6.state.StateUnpaired;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.core.rx.RxAsync;
import ru.gardavex.core.rx.Subscriptions;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.BondManager;
import ru.gardavex.sdk.ble.model.BondState;

import rx.Observable;
import rx.Scheduler;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * <p>{@link #start(String)} запускает flow подключения к девайсу</p>
 * <ul>
 * <li>
 * слушаем состояние связывания (bond) зарегистрированного девайса,
 * в случае разрыва связи останавливаем flow
 * </li>
 * <li>слушаем возможность сканирования, при её потере останавливаем попытку коннекта</li>
 * <li>
 * подключаемся к девайсу с полученным адресом, в случае неудачи в ходе подключения
 * пытаемся переподключиться
 * </li>
 * <li>
 * подписываемся на индикацию статуса и публикуем
 * уведомления об изменении режима работы
 * </li>
 * </ul>
 */
public class DeviceManagerSupportImpl implements DeviceManagerSupport {

    private static final String TAG = "DeviceManagerSupport";

    /**
     * Keys for the subscriptions registry. stopInternal removes only START, CONNECTION and
     * RESTART, so the BLUETOOTH and BOND listeners stay in place until stop calls release.
     */
    private static final int ID_BLUETOOTH = 1;
    private static final int ID_BOND = 2;
    private static final int ID_START = 3;
    private static final int ID_CONNECTION = 4;
    private static final int ID_RESTART = 5;

    /**
     * Delay before restart calls startInternal again after a failure that has no more specific
     * handling.
     */
    private static final int RESTART_TIMEOUT = 1000; // ms

    /**
     * performCmd expects a reply of exactly RESPONSE_SIZE bytes and treats its second byte as
     * success only when it equals SUCCESS.
     */
    private static final int SUCCESS = 0x00;
    private static final int RESPONSE_SIZE = 3;

    /**
     * A PublishSubject, so only subscribers present when a HID device is detected receive its
     * address; nothing is replayed.
     */
    private final PublishSubject<String> hidObservable = PublishSubject.create();
    /**
     * A BehaviorSubject replays the latest mode to new subscribers. stop and stopInternal push
     * null to clear it, and observeMode filters that null out.
     */
    private final BehaviorSubject<EventMode> modeObservable = BehaviorSubject.create();

    private final Subscriptions subscriptions = new Subscriptions();

    private final RxBleClient rxBleClient;
    private final BleManager bleManager;
    private final AuthManagerSupport authManager;
    private final StateHolderSupport stateHolder;
    private final BondManager bondManager;
    private final DeviceStore deviceStore;
    private final Scheduler scheduler;

    /**
     * Mirrors stateHolder through the constructor's subscription. start compares it to
     * StateIdle.INSTANCE by identity.
     */
    private State state;
    private String address;
    /**
     * Set only after authManager.start succeeds and cleared by stop and stopInternal. The write
     * methods read it once into a local variable.
     */
    private RxBleConnection rxBleConnection;

    private DeviceManagerSupportImpl(Builder builder) {
        this.rxBleClient = builder.rxBleClient;
        this.bleManager = builder.bleManager;
        this.authManager = builder.authManager;
        this.stateHolder = builder.stateHolder;
        this.bondManager = builder.bondManager;
        this.deviceStore = builder.deviceStore;
        this.scheduler = builder.scheduler;
        // Keeps state in step with every state this class or others publish through stateHolder.
        this.stateHolder.observeState().subscribe(state -> this.state = state);
    }

    @Override
    public void start(String address) {
        // Runs on the injected scheduler, like stop and the listeners, so field updates happen in
        // that scheduler's context.
        RxAsync.with(scheduler).run(() -> {
            if (address == null) {
                SLog.e(TAG, "[start] failed: Address is null");
                return;
            }
            // A second start is ignored unless the flow has first returned to idle, for example
            // through stop.
            if (state != StateIdle.INSTANCE) {
                SLog.w(TAG, "[start] already started: %s", address);
                return;
            }
            SLog.i(TAG, "[start] address: %s", address);
            this.address = address;
            subscriptions.init();
            // The listeners are registered before the Bluetooth check. If scan possibility later
            // turns false the flow goes on hold, and a following true resumes it from on-hold.
            listenScanPossibility();
            listenBondState(this.address);
            if (!bleManager.isBluetoothEnabled()) {
                SLog.e(TAG, "[start] failed: Bluetooth disabled");
                return;
            }
            startInternal(this.address);
        });
    }

    @Override
    public void stop() {
        RxAsync.with(scheduler).run(() -> {
            SLog.w(TAG, "[stop] address: %s", address);
            subscriptions.release();
            address = null;
            rxBleConnection = null;
            // Clears the replayed mode, so a subscriber that arrives after stop receives no stale
            // mode.
            modeObservable.onNext(null);
            setStateIdle();
        });
    }

    private void listenScanPossibility() {
        Observable<Boolean> observable =
                bleManager.observeScanPossibility()
                        .observeOn(scheduler)
                        .doOnSubscribe(() ->
                                SLog.w(TAG, "[listenScanPossibility] subscribed"));
        // False tears down the connection part and parks the flow on hold. True restarts it only
        // when an address is still set and the state is on-hold, so a Ready or Idle flow is left
        // alone.
        subscriptions.add(ID_BLUETOOTH, observable.subscribe(
                possible -> {
                    SLog.w(TAG, "[listenScanPossibility] possible: %s", possible);
                    if (!possible) {
                        stopInternal();
                        setStateOnHold();
                        return;
                    }
                    // Read once so the null check and the startInternal call use the same value
                    // even if stop clears the field.
                    String address = this.address;
                    if (address != null && state instanceof StateOnHold) {
                        startInternal(address);
                    } else {
                        SLog.w(TAG, "[listenScanPossibility] skip[%s]: %s", address, state);
                    }
                },
                e -> SLog.e(TAG, "[listenScanPossibility] failed: %s", e)));
    }

    private void listenBondState(String address) {
        Observable<BondState> observable =
                bondManager.observeBondState(address)
                        .doOnSubscribe(() ->
                                SLog.w(TAG, "[listenBondState] address: %s", address))
                        .filter(state -> deviceStore.isRegistered(address))
                        .filter(state -> state != BondState.BONDED)
                        .subscribeOn(scheduler)
                        .observeOn(scheduler);
        subscriptions.add(ID_BOND, observable.subscribe(
                state -> {
                    SLog.e(TAG, "[listenBondState] next[%s]: %s", address, state);
                    // Unpaired is published now; stop runs later on the scheduler.
                    setStateUnpaired(address);
                    stop();
                },
                e -> SLog.e(TAG, e, "[listenBondState] failed[%s]: %s", address, e)));
    }

    private void restart(String address) {
        SLog.w(TAG, "[restart] %s", address);
        // The old connection chain is dropped first. The timer is registered under ID_RESTART so
        // that a later stopInternal also removes a pending retry.
        stopInternal();
        Observable<Long> observable = Observable.timer(RESTART_TIMEOUT, TimeUnit.MILLISECONDS,
                scheduler);
        subscriptions.add(ID_RESTART, observable.subscribe(
                tick -> startInternal(address),
                e -> SLog.e(TAG, e, "[restart] failed[%s]: %s", address, e)));
    }

    private void startInternal(String address) {
        // obtainDevice is deferred, so the device lookup and bond check rerun on each
        // subscription. setupIndication emits an inner Observable of notifications; Ready is set
        // once it arrives, flatMap then flattens the notifications, and each one is decoded into a
        // Status.
        Observable<Status> observable = obtainDevice(address)
                .observeOn(scheduler)
                .doOnSubscribe(() -> SLog.i(TAG, "[startInternal] address: %s", address))
                .doOnNext(this::listenConnection)
                .flatMap(authManager::start)
                .doOnNext(connection -> rxBleConnection = connection)
                .flatMap(connection -> connection.setupIndication(
                        BleUuidExt.Service.Application.STATUS))
                .doOnNext(indication -> setStateReady(address))
                .flatMap(indication -> indication)
                .map(StatusCodec::decode)
                .subscribeOn(scheduler)
                .observeOn(scheduler);

        subscriptions.add(ID_START, observable.subscribe(
                status -> {
                    SLog.w(TAG, "[onStatusChanged] next: %s", status);
                    // Only Mode statuses are forwarded, tagged with this address; other statuses
                    // are only logged.
                    if (status instanceof Mode) {
                        modeObservable.onNext(
                                new EventMode(address, (Mode) status));
                        return;
                    }
                },
                e -> {
                    SLog.e(TAG, "[startInternal] failed: %s", e);
                    handleStartFailed(address, e);
                }));
    }

    /**
     * The address, the Bluetooth listener and the bond listener are kept, so the scan listener can
     * resume the flow later.
     */
    private void stopInternal() {
        SLog.w(TAG, "[stopInternal]");
        subscriptions.remove(ID_START);
        subscriptions.remove(ID_CONNECTION);
        subscriptions.remove(ID_RESTART);
        rxBleConnection = null;
        modeObservable.onNext(null);
    }

    /**
     * Logs connection state changes only; it does not drive reconnection, which comes from errors
     * in the startInternal chain.
     */
    private void listenConnection(RxBleDevice bleDevice) {
        Observable<RxBleConnection.RxBleConnectionState> observable =
                bleDevice.observeConnectionStateChanges()
                        .observeOn(scheduler);
        subscriptions.add(ID_CONNECTION, observable.subscribe(
                state -> SLog.w(TAG, "[listenConnection] next[%s]: %s",
                        bleDevice.getMacAddress(), state),
                e -> SLog.e(TAG, e, "[listenConnection] failed[%s]: %s",
                        bleDevice.getMacAddress(), e)));
    }

    /**
     * A registered device must still be bonded. An unregistered device passes without a bond
     * check.
     */
    private Observable<RxBleDevice> obtainDevice(String address) {
        return Observable.defer(() -> {
            RxBleDevice bleDevice = rxBleClient.getBleDevice(address);
            if (bleDevice == null) {
                return Observable.error(
                        new NullPointerException("Cannot get RxBleDevice from RxBleClient"));
            }
            if (deviceStore.isRegistered(address)
                    && bondManager.getBondState(bleDevice) != BondState.BONDED) {
                return Observable.error(
                        new BleUnpairedException(String.format("Device[%s] is not Paired", address)));
            }
            return Observable.just(bleDevice);
        });
    }

    /**
     * The checks run in a fixed order: registration, bond state, HID error, scan error, and
     * otherwise a restart. For example, a registered and bonded device that fails with some other
     * connection error is retried after 1000 ms through restart.
     */
    private void handleStartFailed(String address, Throwable error) {
        boolean registered = deviceStore.isRegistered(address);
        SLog.w(TAG, "[handleStartFailed] Device[%s], registered: %s", address, registered);
        if (!registered) {
            SLog.w(TAG, "[handleStartFailed] Device[%s] not registered", address);
            setRegFailed(address);
            // An unregistered device is not retried; the flow ends after RegFailed is published.
            stop();
            return;
        }
        RxBleDevice bleDevice = rxBleClient.getBleDevice(address);
        if (bleDevice != null && bondManager.getBondState(bleDevice) != BondState.BONDED) {
            SLog.e(TAG, "[handleStartFailed] Device[%s] is not Paired", bleDevice.getMacAddress());
            setStateUnpaired(address);
            stop();
            return;
        }
        if (error instanceof BleHidException) {
            SLog.e(TAG, "[handleStartFailed] Device[%s] is Hid, but expected None-Hid", address);
            // stop is scheduled before the address is emitted, so HID subscribers see a flow that
            // is already shutting down.
            stop();
            hidObservable.onNext(address);
            return;
        }
        if (error instanceof BleScanException) {
            SLog.w(TAG, "[handleStartFailed] Device[%s] scan failed", address);
            // No timed retry here. The flow waits on-hold until the scan listener sees a true
            // value and calls startInternal.
            setStateOnHold();
            stopInternal();
            return;
        }
        restart(address);
    }

    private void setStateReady(String address) {
        stateHolder.setState(new StateReady(address));
    }

    /**
     * Uses the address field rather than a parameter, so it carries the address start recorded.
     */
    private void setStateOnHold() {
        stateHolder.setState(new StateOnHold(address));
    }

    private void setRegFailed(String address) {
        stateHolder.setState(new StateRegFailed(address));
    }

    private void setStateUnpaired(String address) {
        stateHolder.setState(new StateUnpaired(address));
    }

    private void setStateIdle() {
        stateHolder.setState(StateIdle.INSTANCE);
    }


    @Override
    public Observable<EventMode> observeMode() {
        SLog.w(TAG, "[observeMode] begin");
        // Also hides events once stop has cleared address, even though the replayed value may
        // briefly be non-null.
        return modeObservable
                .filter(event -> event != null && address != null)
                .doOnNext(next -> SLog.w(TAG, "[observeMode] next: %s", next))
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<State> observeState() {
        return stateHolder.observeState();
    }

    @Override
    public Observable<String> observeHidDetected() {
        return hidObservable
                .subscribeOn(scheduler)
                .observeOn(scheduler);
    }

    @Override
    public void sendBtnDown() {
        SLog.w(TAG, "[sendBtnDown] no args");
        // Deferred so postBtnDown reads rxBleConnection when subscribed, not when the chain is
        // built. The result is only logged and the call returns immediately; the other send
        // methods and requestStatus follow the same pattern.
        final Observable<byte[]> writeObservable = Observable.defer(this::postBtnDown)
                .observeOn(scheduler);
        writeObservable.subscribe(
                bytes -> SLog.w(TAG, "[sendBtnDown] Payload written: %s", bytes),
                e -> SLog.e(TAG, e, "[sendBtnDown] Error: %s", e));
    }

    @Override
    public void sendBtnHold(int timeDelta) {
        SLog.w(TAG, "[sendBtnHold] timeDelta: %s", timeDelta);
        final Observable<byte[]> writeObservable = Observable.defer(() -> postBtnHold(timeDelta))
                .observeOn(scheduler);
        writeObservable.subscribe(
                bytes -> SLog.w(TAG, "[sendBtnHold] Payload written: %s", bytes),
                e -> SLog.e(TAG, e, "[sendBtnHold] Error: %s", e));
    }

    @Override
    public void sendBtnUp(int timeDelta) {
        SLog.w(TAG, "[sendBtnUp] timeDelta: %s", timeDelta);
        final Observable<byte[]> writeObservable = Observable.defer(() -> postBtnUp(timeDelta))
                .observeOn(scheduler);
        writeObservable.subscribe(
                bytes -> SLog.w(TAG, "[sendBtnUp] Payload written: %s", bytes),
                e -> SLog.e(TAG, e, "[sendBtnUp] Error: %s", e));
    }

    @Override
    public void requestStatus() {
        SLog.w(TAG, "[requestStatus] no args");
        final Observable<byte[]> writeObservable = Observable.defer(this::postRequestMode)
                .observeOn(scheduler);
        writeObservable.subscribe(
                bytes -> SLog.w(TAG, "[requestStatus] Payload written: %s", bytes),
                e -> SLog.e(TAG, e, "[requestStatus] Error: %s", e));
    }

    @Override
    public void sendMode(Mode mode) {
        SLog.w(TAG, "[sendMode] no args");
        final Observable<byte[]> writeObservable = Observable.defer(() -> postLocalMode(mode))
                .observeOn(scheduler);
        writeObservable.subscribe(
                bytes -> SLog.w(TAG, "[sendMode] Payload written: %s", bytes),
                e -> SLog.e(TAG, e, "[sendMode] Error: %s", e));
    }

    @Override
    public void clear(String address) {
        // Only the stored data is removed; the running flow and connection are left as they are.
        deviceStore.clear(address);
    }

    @Override
    public Observable<Result> performCmd(byte cmd) {
        // Not deferred, so the connection is checked at call time. A three-byte reply {0x05, 0x00,
        // 0x02} becomes a Result of 0x05, success true and 0x02; a two-byte reply becomes a
        // DecodingException.
        return writeControl(new DataPacket.Builder().putByte(cmd).build())
                .doOnNext(response -> SLog.i(TAG, "[performCmd] result: %s", response))
                .flatMap(response -> {
                    if (response.length != RESPONSE_SIZE) {
                        return Observable.error(new DecodingException("Unknown response: " + response.length));
                    }
                    return Observable.just(new Result(
                            response[0],
                            response[1] == SUCCESS,
                            response[2]
                    ));
                });
    }

    /**
     * Layout: packet type, MODE action, then the mode's own byte value.
     */
    private Observable<byte[]> postLocalMode(final Mode mode) {
        return writeControl(
                new DataPacket.Builder()
                        .putByte(Packet.Control.PacketType.ACTION)
                        .putByte(Packet.Control.Action.MODE)
                        .putByte(mode.getValue())
                        .build());
    }

    private Observable<byte[]> postRequestMode() {
        // Goes to the STATUS characteristic, unlike the other commands, which use CONTROL.
        return writeStatus(
                new DataPacket.Builder()
                        .putByte((byte) 0xF0)
                        .build());
    }

    private Observable<byte[]> postBtnDown() {
        return writeControl(
                new DataPacket.Builder()
                        .putByte(Packet.Control.PacketType.ACTION)
                        .putByte(Packet.Control.Action.DOWN)
                        .build());
    }

    /**
     * Same layout as postBtnDown, followed by timeDelta written through putIntLE. postBtnUp
     * differs only in its action byte.
     */
    private Observable<byte[]> postBtnHold(int timeDelta) {
        return writeControl(
                new DataPacket.Builder()
                        .putByte(Packet.Control.PacketType.ACTION)
                        .putByte(Packet.Control.Action.HOLD)
                        .putIntLE(timeDelta)
                        .build());
    }

    private Observable<byte[]> postBtnUp(int timeDelta) {
        return writeControl(
                new DataPacket.Builder()
                        .putByte(Packet.Control.PacketType.ACTION)
                        .putByte(Packet.Control.Action.UP)
                        .putIntLE(timeDelta)
                        .build());
    }

    private Observable<byte[]> writeStatus(final DataPacket packet) {
        // Copied to a local so the null check and the write use the same reference even if stop
        // clears the field in between.
        RxBleConnection rxBleConnection = this.rxBleConnection;
        if (rxBleConnection != null) {
            return rxBleConnection.writeCharacteristic(
                    BleUuidExt.Service.Application.STATUS, packet.getData());
        } else {
            return Observable.error(new IllegalStateException("No connection established"));
        }
    }

    private Observable<byte[]> writeControl(final DataPacket packet) {
        RxBleConnection rxBleConnection = this.rxBleConnection;
        if (rxBleConnection != null) {
            return rxBleConnection.writeCharacteristic(
                    BleUuidExt.Service.Application.CONTROL, packet.getData());
        } else {
            return Observable.error(new IllegalStateException("No connection established"));
        }
    }

    public Observable<String> getSerial() {
        return Observable.defer(() -> {
            RxBleConnection rxBleConnection = this.rxBleConnection;
            if (rxBleConnection != null) {
                return rxBleConnection
                        .readCharacteristic(BleUuidExt.Service.Device.SERIAL)
                        .map(bytes -> {
                            SLog.e(TAG, "[readSerial] raw: %s", bytes);
                            // new String(bytes) uses the platform default charset. Surrounding
                            // whitespace is trimmed, and a null read gives an empty string.
                            return bytes != null ? new String(bytes).trim() : "";
                        });
            } else {
                return Observable.error(new IllegalStateException("No connection established"));
            }
        });
    }

    /**
     * No setter is validated. stateHolder must be set before build, because the constructor
     * subscribes to it immediately.
     */
    public static final class Builder {

        private RxBleClient rxBleClient;
        private BleManager bleManager;
        private AuthManagerSupport authManager;
        private StateHolderSupport stateHolder;
        private BondManager bondManager;
        private DeviceStore deviceStore;
        private Scheduler scheduler;

        public Builder() {
        }

        public Builder setRxBleClient(RxBleClient rxBleClient) {
            this.rxBleClient = rxBleClient;
            return this;
        }

        public Builder setBleManager(BleManager bleManager) {
            this.bleManager = bleManager;
            return this;
        }

        public Builder setAuthManager(AuthManagerSupport authManager) {
            this.authManager = authManager;
            return this;
        }

        public Builder setStateHolder(StateHolderSupport stateHolder) {
            this.stateHolder = stateHolder;
            return this;
        }

        public Builder setBondManager(BondManager bondManager) {
            this.bondManager = bondManager;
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

        public DeviceManagerSupport build() {
            return new DeviceManagerSupportImpl(this);
        }
    }
}
