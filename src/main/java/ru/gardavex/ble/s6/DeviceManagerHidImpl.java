/*
 * Connects to one bonded BLE device and keeps its state in a manual state machine. start stores
 * the address, listens to scan possibility and bond changes, and, if Bluetooth is on and
 * permissions are accepted, runs startInternal. startInternal finds the device, opens a connection
 * through the connection manager, enables indications on CONTROL and STATUS, and decodes STATUS
 * data into the mode, current-state and telemetry subjects. A failed start unpairs and stops,
 * reports a non-HID device, or restarts after three seconds. Commands are written to CONTROL, and
 * postCmd pairs each write with the next CONTROL indication, which must be a three-byte reply.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ru.gardavex.ble.s6.event.EventCurState;
import ru.gardavex.ble.s6.event.EventMode;
import ru.gardavex.ble.s6.event.EventTelemetry;
import ru.gardavex.ble.s6.exception.BleNotHidException;
import ru.gardavex.ble.s6.exception.BleUnpairedException;
import ru.gardavex.ble.s6.exception.DecodingException;
import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.Packet;
import ru.gardavex.ble.s6.model.cmd.Control;
import ru.gardavex.ble.s6.model.cmd.Result;
import ru.gardavex.ble.s6.model.status.Status;
import ru.gardavex.ble.s6.model.status.StatusCodec;
import ru.gardavex.ble.s6.model.status.curstate.CurState;
import ru.gardavex.ble.s6.model.status.mode.Mode;
import ru.gardavex.ble.s6.model.status.telemetry.Telemetry;
import ru.gardavex.ble.s6.state.State;
import ru.gardavex.ble.s6.state.StateIdle;
import ru.gardavex.ble.s6.state.StateOnHold;
import ru.gardavex.ble.s6.state.StateReady;
import ru.gardavex.ble.s6.state.StateSearch;
import ru.gardavex.ble.s6.state.StateUnpaired;
import ru.gardavex.ble.s6.time.TimeKt;
import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.core.exception.TimeoutException;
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
 * The constructor is private, so instances come only from Builder, which hands over all five
 * collaborators.
 */
public class DeviceManagerHidImpl implements DeviceManagerHid {

    private static final String TAG = "Device-ManagerHid";

    // ID of subscription for scan possibility events
    private static final int ID_BLUETOOTH = 1;
    // ID of subscription for binding state events
    private static final int ID_BOND = 2;
    // ID of subscription for start (enable indications on STATUS characteristic)
    private static final int ID_START = 3;
    // ID of subscription for connection state events of the device
    private static final int ID_CONNECTION = 4;
    // ID of subscription for control (enable indications on CONTROL characteristic)
    private static final int ID_CONTROL = 5;
    // ID of subscription for restart (if connection failed internally)
    private static final int ID_RESTART = 6;

    /**
     * Milliseconds to wait before restarting a failed start, and between attempts to set up the
     * CONTROL indication again.
     */
    private static final int RESTART_TIMEOUT = 3_000;

    // 10 sec for standart commands
    private static final int CMD_TIMEOUT = 10;

    // 180 sec for engine commands
    private static final int CMD_TIMEOUT_ENGINE = 180;
    /**
     * setTime sends the zone offset to the device in units of half an hour.
     */
    private static final long HALF_HOUR_IN_MINUTES = 30L;
    /**
     * The second reply byte must equal this for postCmd to mark the Result as successful.
     */
    private static final int SUCCESS = 0;
    /**
     * postCmd accepts a reply only when it has exactly this many bytes: the echoed command, a
     * status byte and a third value for Result.
     */
    private static final int RESPONSE_SIZE = 3;

    private final BleManager bleManager;

    private final RxBleClient rxBleClient;

    private final ConnectionManagerHid connectionManager;

    private final BondManager bondManager;

    private final Scheduler scheduler;

    /**
     * Copy of the latest stateObservable value, kept in step by the subscription in the
     * constructor; start and listenScanPossibility decide from it.
     */
    private State state;

    /**
     * Set by start and cleared by stop. The state objects take their address from here, and the
     * observe methods hide events while it is null.
     */
    private String address;

    // Manual state machine
    private final BehaviorSubject<State> stateObservable
            = BehaviorSubject.create(StateIdle.INSTANCE);
    /**
     * Latest decoded mode event. Teardown pushes null to clear the cached value, and observeMode
     * filters that null out, so late subscribers don't get data from an old connection.
     */
    private final BehaviorSubject<EventMode> modeObservable
            = BehaviorSubject.create();
    /**
     * Last current-state event, also used by handleStatusChanged to drop repeats; cleared with
     * null on teardown.
     */
    private final BehaviorSubject<EventCurState> curStateObservable
            = BehaviorSubject.create();
    /**
     * Last telemetry event, also used by handleStatusChanged to drop repeats; cleared with null on
     * teardown.
     */
    private final BehaviorSubject<EventTelemetry> telemetryObservable
            = BehaviorSubject.create();
    /**
     * Raw CONTROL indications. Being a PublishSubject, it gives postCmd only replies that arrive
     * after postCmd subscribes.
     */
    private final PublishSubject<byte[]> controlObservable
            = PublishSubject.create();
    /**
     * Emits the device address when a start fails with BleNotHidException.
     */
    private final PublishSubject<String> notHidObservable
            = PublishSubject.create();
    /**
     * Holds the long-lived streams, each under one of the ID constants, so parts can be dropped
     * one by one (stopInternal) or all at once (stop).
     */
    private final Subscriptions subscriptions = new Subscriptions();
    /**
     * Set in startInternal and cleared on teardown. The write and read methods copy it into a
     * local variable and check that copy, so one read decides both the null check and the use.
     */
    private volatile RxBleConnection rxBleConnection;

    private DeviceManagerHidImpl(Builder builder) {
        this.rxBleClient = builder.rxBleClient;
        this.bleManager = builder.bleManager;
        this.connectionManager = builder.connectionManager;
        this.bondManager = builder.bondManager;
        this.scheduler = builder.scheduler;

        // BehaviorSubject replays its current value on subscribe, so the state field already holds
        // StateIdle when the constructor returns.
        stateObservable.subscribe(state -> this.state = state);
    }

    // EXTERNAL API
    // -------------------------------------------------------------------------

    @Override
    public void start(String deviceAddress) {
        // The body runs through RxAsync on the injected scheduler, which is also the scheduler the
        // stream handlers observe on.
        RxAsync.with(scheduler).run(() -> {
            if (deviceAddress == null) {
                SLog.e(TAG, "[start] skip; address is null");
                return;
            }

            // Only the StateIdle singleton allows a start, so a second call is ignored until stop
            // returns the machine to Idle.
            if (state != StateIdle.INSTANCE) {
                SLog.w(TAG, "[start] skip; already started: %s", address);
                return;
            }

            SLog.i(TAG, "[start] address: %s", deviceAddress);
            address = deviceAddress;
            // init prepares the registry before any subscriptions are added; stop releases it
            // again.
            subscriptions.init();
            // The scan and bond listeners stay registered even when the checks below return early.
            // A later false followed by true from the scan listener moves through OnHold and then
            // calls startInternal.
            listenScanPossibility();
            listenBondState(address);

            if (!bleManager.isBluetoothEnabled()) {
                SLog.e(TAG, "[start] failed: Bluetooth disabled");
                return;
            }

            // Without accepted permissions startInternal isn't called here, though the listeners
            // above are already active.
            if (bleManager.permissionsAccepted()) {
                startInternal(address);
            }
        });
    }

    @Override
    public void stop() {
        RxAsync.with(scheduler).run(() -> {
            SLog.i(TAG, "[stop] address: %s", address);
            // release drops every registered stream, including the scan and bond listeners, so the
            // next start must call init and register them again.
            subscriptions.release();
            address = null;
            rxBleConnection = null;

            // Nulls clear the cached events, and the observe methods filter them out.
            modeObservable.onNext(null);
            curStateObservable.onNext(null);
            telemetryObservable.onNext(null);

            // Returning to Idle is what lets start run again.
            setStateIdle();
        });
    }

    // INTERNAL API
    // -------------------------------------------------------------------------

    private void listenScanPossibility() {
        subscriptions.add(ID_BLUETOOTH, bleManager
                .observeScanPossibility()
                .observeOn(scheduler)
                .doOnSubscribe(() -> SLog.v(TAG, "[listenScanPossibility] subscribed"))
                .subscribe(possible -> {
                    SLog.d(TAG, "[listenScanPossibility] possible: %s", possible);
                    // Once scanning is impossible, the connection streams are torn down but the
                    // address and both listeners stay, and the state becomes OnHold so a later
                    // true can resume.
                    if (!possible) {
                        stopInternal();
                        setStateOnHold();
                        return;
                    }

                    // The field is read once into a local. Resuming only from OnHold keeps a true
                    // that arrives while searching or ready from starting a second connection.
                    String address = this.address;
                    if (address == null || !(state instanceof StateOnHold)) {
                        SLog.w(TAG, "[listenScanPossibility] skip[%s]: %s", address, state);
                        return;
                    }

                    startInternal(address);
                }, e -> {
                    SLog.e(TAG, "[listenScanPossibility] failed: %s", e);
                }));
    }

    private void listenBondState(String deviceAddress) {
        // Every bond state other than BONDED passes the filter and ends the session.
        subscriptions.add(ID_BOND, bondManager
                .observeBondState(deviceAddress)
                .doOnSubscribe(() -> SLog.v(TAG, "[listenBondState] subscribed[%s]", deviceAddress))
                .filter(state -> state != BondState.BONDED)
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(state -> {
                    SLog.d(TAG, "[listenBondState] next[%s]: %s", deviceAddress, state);
                    // Observers see Unpaired and then Idle, because the stop queued on the
                    // scheduler finishes with setStateIdle.
                    setStateUnpaired();
                    stop();
                }, e -> {
                    SLog.e(TAG, e, "[listenBondState] failed[%s]: %s", deviceAddress, e);
                }));
    }

    private void startInternal(String deviceAddress) {
        // On subscribe the state becomes Search. The device's connection changes are then logged,
        // and the connection manager opens a connection, which is stored and used to set up
        // CONTROL indications. STATUS indications are then enabled, and the state turns Ready when
        // that setup emits. Each STATUS indication is decoded by StatusCodec and dispatched. An
        // error at any step, including a decode failure, ends the whole chain and goes to
        // handleStartFailed.
        subscriptions.add(
                ID_START,
                obtainDevice(deviceAddress)
                        .observeOn(scheduler)
                        .doOnSubscribe(() -> {
                            SLog.d(TAG, "[startInternal] address: %s", deviceAddress);
                            // Search is set before obtainDevice runs, so it appears even when the
                            // device turns out not to be bonded.
                            setStateSearch();
                        })
                        .doOnNext(this::listenConnection)
                        .flatMap(connectionManager::obtainConnection)
                        .observeOn(scheduler)
                        .doOnNext(rxBleConnection -> this.rxBleConnection = rxBleConnection)
                        .doOnNext(this::listenControl)
                        .flatMap(connection
                                -> connection.setupIndication(BleUuidExt.Service.Application.STATUS))
                        .observeOn(scheduler)
                        .doOnNext(observable -> setStateReady())
                        .flatMap(observable -> observable)
                        .map(StatusCodec::decode)
                        .observeOn(scheduler)
                        .subscribe(status -> {
                            SLog.d(TAG, "[startInternal] next: %s", status);
                            handleStatusChanged(deviceAddress, status);
                        }, e -> {
                            SLog.e(TAG, "[startInternal] failed: %s", e);
                            // handleStartFailed chooses between unpairing, reporting a non-HID
                            // device and restarting.
                            handleStartFailed(deviceAddress, e);
                        }));
    }

    private void stopInternal() {
        SLog.d(TAG, "[stopInternal]");
        // ID_BLUETOOTH and ID_BOND are left running so that resuming and unpair detection keep
        // working. The restart timer is removed too, so a pending restart can't fire after
        // teardown.
        subscriptions.remove(ID_START);
        subscriptions.remove(ID_CONNECTION);
        subscriptions.remove(ID_CONTROL);
        subscriptions.remove(ID_RESTART);
        // With the connection cleared, later writes and reads fail with IllegalStateException
        // instead of using a stale connection.
        rxBleConnection = null;

        modeObservable.onNext(null);
        curStateObservable.onNext(null);
        telemetryObservable.onNext(null);
    }

    private void listenConnection(RxBleDevice device) {
        // Only logs connection state changes; reconnecting is driven by handleStartFailed, not by
        // this stream.
        subscriptions.add(ID_CONNECTION, device
                .observeConnectionStateChanges()
                .observeOn(scheduler)
                .subscribe(rxBleConnectionState -> {
                    SLog.v(TAG, "[listenConnection] next[%s]: %s",
                            device.getMacAddress(),
                            rxBleConnectionState);
                }, e -> {
                    SLog.e(TAG, e, "[listenConnection] failed[%s]: %s", device.getMacAddress(), e);
                }));
    }

    private void listenControl(RxBleConnection connection) {
        // retryWhen sets up the CONTROL indication again three seconds after each error, with no
        // limit, because retryControl never emits an error. Each byte array received goes to
        // controlObservable, where postCmd waits for replies.
        subscriptions.add(
                ID_CONTROL,
                connection.setupIndication(BleUuidExt.Service.Application.CONTROL)
                        .flatMap(observable -> observable)
                        .retryWhen(this::retryControl)
                        .observeOn(scheduler)
                        .doOnNext(bs -> SLog.v(TAG, "[listenControl] next[%s]: %s", address, bs))
                        .subscribe(controlObservable::onNext, e -> {
                            SLog.e(TAG, e, "[listenControl] failed[%s]: %s", address, e);
                        }));
    }

    private void restart(String deviceAddress) {
        SLog.i(TAG, "[restart] %s", deviceAddress);
        // stopInternal also removes any earlier restart timer before the new one is added under
        // the same ID.
        stopInternal();
        subscriptions.add(ID_RESTART, Observable
                .timer(RESTART_TIMEOUT, TimeUnit.MILLISECONDS, scheduler)
                .subscribe(l -> {
                    // After RESTART_TIMEOUT the full chain runs again, starting from Search.
                    startInternal(deviceAddress);
                }, e -> {
                    SLog.e(TAG, e, "[restart] failed[%s]: %s", deviceAddress, e);
                }));
    }

    private Observable<RxBleDevice> obtainDevice(String deviceAddress) {
        // defer makes the lookup and the bond check run again on every subscription, which
        // includes each restart.
        return Observable.defer(() -> {
            RxBleDevice rxBleDevice = rxBleClient.getBleDevice(deviceAddress);
            if (rxBleDevice == null) {
                return Observable.error(
                        new NullPointerException("Cannot get RxBleDevice from RxBleClient")
                );
            }

            BondState bondState = bondManager.getBondState(rxBleDevice);
            // A device that isn't bonded fails with BleUnpairedException; handleStartFailed then
            // reads the bond state again itself.
            if (bondState != BondState.BONDED) {
                return Observable.error(
                        new BleUnpairedException(
                                String.format("Device[%s] is not Paired", deviceAddress)
                        )
                );
            }

            return Observable.just(rxBleDevice);
        });
    }

    private void handleStatusChanged(String deviceAddress, Status status) {
        // A Mode is forwarded every time, even when it is equal to the last one.
        if (status instanceof Mode) {
            modeObservable.onNext(new EventMode(deviceAddress, (Mode) status));
        } else if (status instanceof CurState) {
            CurState prevCurState = null;
            if (curStateObservable.getValue() != null) {
                prevCurState = curStateObservable.getValue().getCurState();
            }
            CurState curState = (CurState) status;
            // Repeats are detected with equals against the cached value. After teardown the cache
            // is null, so the first value on a new connection always passes.
            if (curState.equals(prevCurState)) {
                SLog.w(TAG, "[handleStatusChanged] skip; same curState: %s", curState);
                return;
            }
            curStateObservable.onNext(new EventCurState(deviceAddress, curState));
        } else if (status instanceof Telemetry) {
            Telemetry prevTelemetry = null;
            if (telemetryObservable.getValue() != null) {
                prevTelemetry = telemetryObservable.getValue().getTelemetry();
            }
            Telemetry telemetry = (Telemetry) status;
            if (telemetry.equals(prevTelemetry)) {
                SLog.w(TAG, "[handleStatusChanged] skip; same telemetry: %s", telemetry);
                return;
            }
            telemetryObservable.onNext(new EventTelemetry(deviceAddress, telemetry));
        } else {
            SLog.e(TAG, "[handleStatusChanged] unexpected status[%s]: ", deviceAddress, status);
        }
    }

    private void handleStartFailed(String deviceAddress, Throwable e) {
        SLog.w(TAG, "[handleStartFailed] Device[%s]", deviceAddress);
        // The bond state is checked first, so even a BleNotHidException counts as unpaired when
        // the device isn't bonded.
        RxBleDevice rxBleDevice = rxBleClient.getBleDevice(deviceAddress);
        if (rxBleDevice != null
                && bondManager.getBondState(rxBleDevice) != BondState.BONDED) {
            SLog.e(TAG, "[handleStartFailed] Device[%s] is not Paired", rxBleDevice.getMacAddress());
            setStateUnpaired();
            stop();
        } else if (e instanceof BleNotHidException) {
            SLog.e(TAG, "[handleStartFailed] Device[%s] is Not Hid, but expected Hid",
                    deviceAddress);
            stop();
            notHidObservable.onNext(deviceAddress);
        } else {
            // Any other error, such as a decode failure or a dropped link, tears down and retries
            // after three seconds.
            restart(deviceAddress);
        }
    }

    private void setStateSearch() {
        // Each state object wraps the current address, so setting Search twice for the same
        // address is rejected by setState as equal.
        setState(new StateSearch(address));
    }

    private void setStateReady() {
        setState(new StateReady(address));
    }

    private void setStateOnHold() {
        setState(new StateOnHold(address));
    }

    private void setStateUnpaired() {
        setState(new StateUnpaired(address));
    }

    private void setStateIdle() {
        setState(StateIdle.INSTANCE);
    }

    private void setState(State state) {
        // Only a state different from the current one is applied
        if (!state.equals(stateObservable.getValue())) {
            SLog.e(TAG, "[setState] %s <= %s", state, stateObservable.getValue());
            // onNext also updates the state field, through the subscription made in the
            // constructor.
            stateObservable.onNext(state);
        } else {
            SLog.w(TAG, "[setState] Rejected: already in %s state", state);
        }
    }

    @Override
    public Observable<EventMode> observeMode() {
        SLog.d(TAG, "[observeMode] no args");
        // The address check also hides the cached value while no device is started.
        return modeObservable
                .filter(mode -> mode != null && address != null)
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<EventCurState> observeCurState() {
        SLog.d(TAG, "[observeCurState] no args");
        return curStateObservable
                .filter(curState -> curState != null && address != null)
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<EventTelemetry> observeTelemetry() {
        SLog.d(TAG, "[observeTelemetry] no args");
        return telemetryObservable
                .filter(telemetry -> telemetry != null && address != null)
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<State> observeState() {
        // The subject is returned as it is, so subscribers get the current state at once and then
        // each change on the thread that called setState.
        return stateObservable;
    }

    @Override
    public Observable<String> observeNotHidDetected() {
        return notHidObservable.subscribeOn(scheduler).observeOn(scheduler);
    }

    // USER API
    // -------------------------------------------------------------------------

    @Override
    public void sendBtnDown() {
        SLog.d(TAG, "[sendBtnDown] no args");
        // defer reads the connection when the subscription is made. The result is fire-and-forget:
        // errors, including "No connection established", are only logged.
        Observable.defer(this::postBtnDown)
                .observeOn(scheduler)
                .subscribe(bs -> {
                    SLog.d(TAG, "[sendBtnDown] Payload written: %s", bs);
                }, e -> {
                    SLog.e(TAG, e, "[sendBtnDown] Error: %s", e);
                });
    }

    @Override
    public void sendBtnHold(int timeDelta) {
        SLog.d(TAG, "[sendBtnHold] timeDelta: %s", timeDelta);
        // Like sendBtnDown, but the packet also carries timeDelta.
        Observable.defer(() -> postBtnHold(timeDelta))
                .observeOn(scheduler)
                .subscribe(bs -> {
                    SLog.d(TAG, "[sendBtnHold] Payload written: %s", bs);
                }, e -> {
                    SLog.e(TAG, e, "[sendBtnHold] Error: %s", e);
                });
    }

    @Override
    public void sendBtnUp(int timeDelta) {
        SLog.d(TAG, "[sendBtnUp] timeDelta: %s", timeDelta);
        // Like sendBtnHold, but with the UP action.
        Observable.defer(() -> postBtnUp(timeDelta))
                .observeOn(scheduler)
                .subscribe(bs -> {
                    SLog.d(TAG, "[sendBtnUp] Payload written: %s", bs);
                }, e -> {
                    SLog.e(TAG, e, "[sendBtnUp] Error: %s", e);
                });
    }

    @Override
    public void requestStatus() {
        SLog.d(TAG, "[requestStatus] no args");
        // Only the write is awaited; the device's answer arrives as a STATUS indication and is
        // handled by startInternal.
        Observable
                .defer(this::postRequestStatus)
                .observeOn(scheduler)
                .subscribe(bs -> {
                    SLog.d(TAG, "[requestStatus] Payload written: %s", bs);
                }, e -> {
                    SLog.e(TAG, e, "[requestStatus] Error: %s", e);
                });
    }

    @Override
    public void setTime(long time) {
        long baseTime = TimeKt.getBaseTime();
        // Seconds since TimeKt's base time, truncated to an int.
        int hardwareTime = (int) TimeUnit.MILLISECONDS.toSeconds(time - baseTime);
        // The offset of the default zone at that instant, in milliseconds, with daylight saving
        // included.
        int offset = TimeZone.getDefault().getOffset(time);
        // Minutes divided by 30, truncated toward zero. For example, UTC+3 gives 10_800_000 ms,
        // then 180 min, then 6. UTC+5:30 gives 330 / 30 = 11. UTC-3:30 gives -210 / 30 = -7.
        byte alignedZone = (byte) (TimeUnit.MILLISECONDS.toMinutes(offset) / HALF_HOUR_IN_MINUTES);

        SLog.d(TAG, "[setTime] time: %s, baseTime: %s, hardwareTime: %s"
                        + " timeZone: %s alignedZone: %s",
                time, baseTime, hardwareTime, offset, alignedZone);

        // postCmd is called directly rather than through defer, so the connection is read now. The
        // packet is the command, the seconds little-endian, the RTC source and the zone.
        postCmd(new DataPacket.Builder()
                        .putByte(Control.Command.USER_CMD_TIME_SET)
                        .putIntLE(hardwareTime)
                        .putByte(Control.Command.UserCmdTimeSet.RtcSrc.EXT)
                        .putByte(alignedZone)
                        .build(),
                CMD_TIMEOUT)
                .observeOn(scheduler)
                .subscribe(result -> {
                    SLog.d(TAG, "[setTime] completed: %s", result);
                }, e -> {
                    SLog.e(TAG, e, "[setTime] failed: %s", e);
                });
    }

    @Override
    public void sendMode(Mode mode) {
        SLog.d(TAG, "[sendMode] no args");
        Observable.defer(() -> postLocalMode(mode))
                .observeOn(scheduler)
                .subscribe(bs -> {
                    SLog.d(TAG, "[sendMode] Payload written: %s", bs);
                }, e -> {
                    SLog.e(TAG, e, "[sendMode] Error: %s", e);
                });
    }

    @Override
    public Observable<Result> performCmd(byte cmd) {
        // The command is wrapped in an array so the logger prints it the same way as other byte
        // payloads.
        SLog.d(TAG, "[performCmd] cmd: %s", new byte[]{cmd});
        DataPacket dataPacket = new DataPacket.Builder()
                .putByte(cmd)
                .build();
        // Engine start and stop wait CMD_TIMEOUT_ENGINE seconds; all others wait CMD_TIMEOUT.
        return postCmd(dataPacket, getTimeoutSec(cmd));
    }

    /**
     * Post control cmd and wait for response
     *
     * @param packet  Data to send
     * @param timeout Timeout seconds
     * @return Observable of command completion result or error
     */
    private Observable<Result> postCmd(DataPacket packet, long timeout) {
        SLog.d(TAG, "[postCmd] packet: %s, timeout: %s", packet, timeout);
        // Built up front because timeout() below reads the duration and unit back from it and
        // emits it as the error.
        TimeoutException timeoutException = new TimeoutException(TAG, timeout, TimeUnit.SECONDS);
        // zip pairs the bytes echoed by the write with the first CONTROL indication that comes
        // after subscription. The write emits once, so zip yields a single pair. The timeout below
        // covers both the write and the reply.
        return Observable
                .zip(
                        writeControl(packet),
                        controlObservable,
                        AbstractMap.SimpleEntry::new
                )
                .flatMap(sendReceiveData -> {
                    SLog.d(TAG, "[postCmd] completed; requested: %s, received: %s",
                            sendReceiveData.getKey(),
                            sendReceiveData.getValue());
                    byte[] send = sendReceiveData.getKey();
                    byte[] receive = sendReceiveData.getValue();
                    // For example, sending {c} and receiving {c, 0, x} gives Result(c, true, x);
                    // {c, 1, x} gives a failed Result; a two-byte reply gives DecodingException.
                    if (receive.length != RESPONSE_SIZE) {
                        return Observable.error(
                                new DecodingException("Wrong response len: "
                                        + Arrays.toString(receive)));
                    }

                    // send[0] is the command byte that was written; the reply has to echo it.
                    if (send[0] != receive[0]) {
                        return Observable.error(
                                new DecodingException("Expected cmd: "
                                        + send[0] + ", but was cmd: " + receive[0])
                        );
                    }

                    return Observable.just(new Result(
                            receive[0],
                            receive[1] == SUCCESS,
                            receive[2]
                    ));
                })
                .timeout(
                        timeoutException.getTimeout(),
                        timeoutException.getTimeUnit(),
                        Observable.error(timeoutException),
                        scheduler
                );
    }

    /**
     * The packet is ACTION, MODE and the mode's value. Only the write is awaited; no reply is
     * matched.
     */
    private Observable<byte[]> postLocalMode(Mode mode) {
        return writeControl(new DataPacket.Builder()
                .putByte(Packet.Control.PacketType.ACTION)
                .putByte(Packet.Control.Action.MODE)
                .putByte(mode.getValue())
                .build());
    }

    private Observable<byte[]> postRequestStatus() {
        // Status requests go to the STATUS characteristic, unlike the ACTION packets, which go
        // to CONTROL.
        return writeStatus(new DataPacket.Builder()
                .putByte((byte) -16)
                .build());
    }

    /**
     * A single ACTION/DOWN packet. Hold and up use the same layout and add a little-endian
     * timeDelta.
     */
    private Observable<byte[]> postBtnDown() {
        return writeControl(new DataPacket.Builder()
                .putByte(Packet.Control.PacketType.ACTION)
                .putByte(Packet.Control.Action.DOWN)
                .build());
    }

    private Observable<byte[]> postBtnHold(int timeDelta) {
        return writeControl(new DataPacket.Builder()
                .putByte(Packet.Control.PacketType.ACTION)
                .putByte(Packet.Control.Action.HOLD)
                .putIntLE(timeDelta)
                .build());
    }

    private Observable<byte[]> postBtnUp(int timeDelta) {
        return writeControl(new DataPacket.Builder()
                .putByte(Packet.Control.PacketType.ACTION)
                .putByte(Packet.Control.Action.UP)
                .putIntLE(timeDelta)
                .build());
    }

    private Observable<byte[]> writeStatus(DataPacket dataPacket) {
        // The field is copied once so that a concurrent teardown can't null it between the check
        // and the write.
        RxBleConnection rxBleConnection = this.rxBleConnection;
        if (rxBleConnection == null) {
            return Observable.error(new IllegalStateException("No connection established"));
        }
        return rxBleConnection
                .writeCharacteristic(BleUuidExt.Service.Application.STATUS, dataPacket.getData());
    }

    private Observable<byte[]> writeControl(DataPacket dataPacket) {
        // Same single read of the field as in writeStatus; the CONTROL write also logs the echoed
        // bytes.
        RxBleConnection rxBleConnection = this.rxBleConnection;
        if (rxBleConnection == null) {
            return Observable.error(new IllegalStateException("No connection established"));
        }
        return rxBleConnection
                .writeCharacteristic(BleUuidExt.Service.Application.CONTROL, dataPacket.getData())
                .doOnNext(bs -> SLog.d(TAG, "[writeControl] written: %s", bs));
    }

    /**
     * Read serial from device that we are connected
     */
    public Observable<String> getSerial() {
        // defer takes the connection at subscription time rather than at call time.
        return Observable.defer(() -> {
            RxBleConnection rxBleConnection = this.rxBleConnection;
            if (rxBleConnection == null) {
                return Observable.error(new IllegalStateException("No connection established"));
            }
            return rxBleConnection
                    .readCharacteristic(BleUuidExt.Service.Device.SERIAL)
                    .map(bytes -> {
                        SLog.e(TAG, "[readSerial] raw: %s", bytes);
                        // A null read gives an empty string. Otherwise the bytes are decoded with
                        // the platform default charset, and trim drops leading and trailing
                        // characters up to space.
                        if (bytes == null) {
                            return "";
                        }
                        return new String(bytes).trim();
                    });
        });
    }

    private Observable<Long> retryControl(Observable<? extends Throwable> observable) {
        // Each error becomes a timer, and its tick triggers the resubscription. No error is passed
        // on, so retrying never stops while the stream is subscribed.
        return observable.flatMap(e -> {
            SLog.w(TAG, "[retryControl] error: %s", e);
            return Observable.timer(RESTART_TIMEOUT, TimeUnit.MILLISECONDS, scheduler);
        });
    }

    private long getTimeoutSec(byte cmd) {
        // Engine start and stop wait 180 s; every other command waits 10 s.
        if (cmd == Control.Command.USER_CMD_ENGINE_START || cmd == Control.Command.USER_CMD_ENGINE_STOP) {
            return CMD_TIMEOUT_ENGINE;
        }
        return CMD_TIMEOUT;
    }

    /**
     * A fluent builder: each setter returns the builder, and build hands the five collaborators to
     * the private constructor.
     */
    public static final class Builder {

        private RxBleClient rxBleClient;

        private BleManager bleManager;

        private ConnectionManagerHid connectionManager;

        private BondManager bondManager;

        private Scheduler scheduler;

        public Builder setRxBleClient(RxBleClient rxBleClient) {
            this.rxBleClient = rxBleClient;
            return this;
        }

        public Builder setBleManager(BleManager bleManager) {
            this.bleManager = bleManager;
            return this;
        }

        public Builder setConnectionManager(ConnectionManagerHid connectionManager) {
            this.connectionManager = connectionManager;
            return this;
        }

        public Builder setBondManager(BondManager bondManager) {
            this.bondManager = bondManager;
            return this;
        }

        public Builder setScheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public DeviceManagerHid build() {
            return new DeviceManagerHidImpl(this);
        }
    }
}
