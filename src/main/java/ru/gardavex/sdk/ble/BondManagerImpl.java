/*
 * Wraps Android Bluetooth bonding in RxJava 1 observables for the SDK. Bond changes arrive through
 * a BroadcastReceiver for ACTION_BOND_STATE_CHANGED. registerBondBroadcast registers that receiver
 * for each subscription and unregisters it on unsubscribe, and the observe, create and remove
 * flows all listen through it. obtainBond checks the device's current bond state, asks the
 * platform to bond, then waits for a BONDED event or fails on NONE. Direct reads of the current
 * state, for one device or for all bonded devices, go through BleManager's adapter and map
 * platform codes with BondStateUtil.
 */
package ru.gardavex.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;

import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.AlreadyBondedException;
import com.polidea.rxandroidble.exceptions.BondException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.model.BleDevice;
import ru.gardavex.sdk.ble.model.BondData;
import ru.gardavex.sdk.ble.model.BondState;
import ru.gardavex.sdk.ble.util.BondStateUtil;

import rx.Observable;
import rx.Scheduler;
import rx.subscriptions.Subscriptions;

public class BondManagerImpl implements BondManager {
    private final BleManager bleManager;
    private final Scheduler scheduler;
    private final Context context;

    public BondManagerImpl(Context context, BleManager bleManager, Scheduler scheduler) {
        // Keeps the application context, so the receivers registered later are not bound to the
        // lifetime of the context passed in.
        this.context = context.getApplicationContext();
        this.bleManager = bleManager;
        this.scheduler = scheduler;
    }

    @Override
    public Observable<BondData> observeBondState() {
        // Emits the address and new state of each bond change on any device while the caller stays
        // subscribed; the stream does not complete by itself.
        SLog.i(TAG, "[observeBondState] begin");
        return registerBondBroadcast()
                .doOnNext(data -> SLog.w(TAG, "[observeBondState] data: %s", data))
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<BondState> observeBondState(String address) {
        SLog.i(TAG, "[observeBondState] address: %s", address);
        // Matches by exact string equality against the broadcast device's address, so the given
        // address must be in the form BluetoothDevice.getAddress returns; other devices' events
        // are dropped.
        return registerBondBroadcast()
                .filter(data -> data.getAddress().equals(address))
                .map(BondData::getState)
                .doOnNext(newState -> SLog.w(TAG, "[observeBondState] newState: %s", newState))
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<RxBleDevice> obtainBond(RxBleDevice device) {
        SLog.i(TAG, "[obtainBond] %s", device);
        // take(1) ends the stream after the first bonded device, which unsubscribes from the bond
        // broadcast and so unregisters its receiver; subscription and delivery both run on the
        // scheduler.
        return obtainBondInner(device)
                .take(1)
                .doOnSubscribe(() -> SLog.w(TAG, "[obtainBond] BEGIN"))
                .doOnNext(data -> SLog.i(TAG, "[obtainBond] next: %s", data))
                .doOnError(e -> SLog.e(TAG, "[obtainBond] error: %s", e))
                .doOnUnsubscribe(() -> SLog.w(TAG, "[obtainBond] END"))
                .subscribeOn(scheduler)
                .observeOn(scheduler);
    }

    @Override
    public BondState getBondState(RxBleDevice device) {
        // Reads the state straight from the platform device at call time, with no broadcast
        // involved; createBondInner uses this for its check right after pairing starts.
        return BondStateUtil.convert(device.getBluetoothDevice().getBondState());
    }

    @Override
    public BondState getBondState(String address) {
        // Returns UNKNOWN when BleManager has no adapter or the adapter yields no device for the
        // address, instead of throwing.
        BluetoothAdapter adapter = bleManager.getBluetoothAdapter();
        if (adapter == null) {
            return BondState.UNKNOWN;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            return BondState.UNKNOWN;
        }
        return BondStateUtil.convert(device.getBondState());
    }

    @Override
    public Observable<List<BleDevice>> getBondedDevices() {
        // defer moves the adapter query to each subscription, so a re-subscribe sees the current
        // bonded set rather than one taken when this method was called.
        return Observable.defer(() -> Observable.just(getBondedDevicesInner()));
    }

    private List<BleDevice> getBondedDevicesInner() {
        BluetoothAdapter adapter = bleManager.getBluetoothAdapter();
        // With no adapter the result is an empty list, not an error.
        if (adapter == null) {
            return Collections.emptyList();
        }
        Set<BluetoothDevice> bluetoothDevices = adapter.getBondedDevices();
        List<BleDevice> devices = new ArrayList<>();
        for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
            BleDevice device = new BleDevice();
            if (bluetoothDevice == null) {
                continue;
            }
            device.setName(bluetoothDevice.getName());
            device.setAddress(bluetoothDevice.getAddress());
            device.setBondState(BondStateUtil.convert(bluetoothDevice.getBondState()));
            // When getUuids returns null, the UUID list is left unset on the BleDevice.
            if (bluetoothDevice.getUuids() != null) {
                ArrayList<UUID> uuids = new ArrayList<>();
                for (ParcelUuid parcelUuid : bluetoothDevice.getUuids()) {
                    uuids.add(parcelUuid.getUuid());
                }
                device.setUUIDs(uuids);
            }
            devices.add(device);
        }
        return devices;
    }

    private Observable<RxBleDevice> obtainBondInner(RxBleDevice device) {
        // The state is read at subscription, not at call time. Example: BOND_NONE starts
        // createBond; BOND_BONDED gives AlreadyBondedException; any other code, such as
        // BOND_BONDING, gives BondException with the code in its message.
        return Observable.defer(() -> {
            int state = device.getBluetoothDevice().getBondState();
            if (state == BluetoothDevice.BOND_NONE) {
                return createBond(device);
            } else if (state == BluetoothDevice.BOND_BONDED) {
                return Observable.error(
                        new AlreadyBondedException("[obtainBondInner] already bonded: " + state));
            } else {
                return Observable.error(
                        new BondException("[obtainBondInner] Wrong bond state: " + state));
            }
        });
    }

    @SuppressWarnings("SpellCheckingInspection")
    private Observable<RxBleDevice> removeBond(RxBleDevice device) {
        // Maps the completed unbond to the device itself, so the caller receives the RxBleDevice
        // once the bond is gone.
        SLog.i(TAG, "[removeBond] %s", device);
        return removeBondInner(device)
                .map(__ -> device)
                .subscribeOn(scheduler);
    }

    private Observable<RxBleDevice> createBond(RxBleDevice device) {
        SLog.i(TAG, "[createBond] %s", device);
        // map replaces the BONDED state with its device, giving obtainBond its RxBleDevice result.
        return createBondInner(device)
                .map(__ -> device)
                .subscribeOn(scheduler);
    }

    private Observable<BondState> createBondInner(RxBleDevice device) {
        return Observable.defer(() -> {
            int state = device.getBluetoothDevice().getBondState();
            if (state == BluetoothDevice.BOND_NONE) {
                // If createBond returns false, the flow fails at once with BondException and no
                // receiver is registered. Otherwise broadcasts are merged with one direct read
                // that is kept only if it is already BONDED, so a NONE read right after pairing
                // starts cannot trip throwIfNone. Example: broadcasts BONDING then BONDED emit
                // BONDED once and complete; BONDING then NONE end in a BondException reading
                // Invalid new state: NONE.
                if (!pair(device)) {
                    SLog.e(TAG, "[createBondInner] Unable to create bond: %s", device);
                    return Observable.error(new BondException("Unable to create bond"));
                }
                // The receiver is registered only after createBond returns true, so the state is
                // read once more after it, on the same single thread: a bond that finished before
                // the receiver listened is still seen.
                return observeBondState(device.getMacAddress())
                        .mergeWith(Observable.fromCallable(() -> getBondState(device))
                                .filter(newState -> newState == BondState.BONDED)
                                .subscribeOn(scheduler))
                        .flatMap(this::throwIfNone)
                        .filter(newState -> newState == BondState.BONDED)
                        .take(1);
            } else {
                // A device found already bonding or bonded at subscription is rejected, with its
                // platform code in the message.
                return Observable.error(new BondException("Invalid initial state: " + state));
            }
        });
    }

    @SuppressWarnings({"UnusedReturnValue", "SpellCheckingInspection"})
    private Observable<BondState> removeBondInner(RxBleDevice device) {
        return Observable.defer(() -> {
            int state = device.getBluetoothDevice().getBondState();
            // Removal is tried for any state other than BOND_NONE. A false result from unpair
            // fails at once, before the receiver is registered. After that, throwIfNotNone turns
            // any broadcast other than NONE into an error: BONDING or BONDED arriving first ends
            // the flow in BondException, while NONE is emitted once and completes.
            if (state != BluetoothDevice.BOND_NONE) {
                if (!unpair(device)) {
                    SLog.e(TAG, "[removeBondInner] Unable to remove bond: %s", device);
                    return Observable.error(new BondException("Unable to remove bond"));
                }
                return observeBondState(device.getMacAddress())
                        .flatMap(this::throwIfNotNone)
                        .filter(newState -> newState == BondState.NONE)
                        .take(1);
            } else {
                // Removing a bond that does not exist fails instead of completing quietly.
                return Observable.error(new BondException("Invalid initial state: " + state));
            }
        });
    }

    /**
     * Passes NONE through and turns every other state into a BondException, stopping the unbond
     * wait.
     */
    private Observable<BondState> throwIfNotNone(BondState state) {
        if (state == BondState.NONE) {
            return Observable.just(state);
        }
        SLog.e(TAG, "[throwIfNotNone] Invalid new state: %s", state);
        return Observable.error(new BondException("Invalid new state: " + state));
    }

    /**
     * Passes every state except NONE, so BONDING can still be filtered out downstream; NONE, which
     * is how a failed pairing ends, becomes a BondException.
     */
    private Observable<BondState> throwIfNone(BondState state) {
        if (state != BondState.NONE) {
            return Observable.just(state);
        }
        SLog.e(TAG, "[throwIfNone] Invalid new state: %s", state);
        return Observable.error(new BondException("Invalid new state: " + state));
    }

    /**
     * Регистрация {@link BroadcastReceiver} для рассылок от ОС об изменении в состоянии сопряжения.
     * <p>
     * Поскольку BroadcastReceiver не удобно использовать внутри Observable, через него отправляются
     * эвенты, а наружу возвращается Observable, на который можно подписаться.
     *
     * @return дата об изменении
     */
    private Observable<BondData> registerBondBroadcast() {
        SLog.i(TAG, "[registerBondBroadcast] register BroadcastReceiver");
        // unsafeCreate runs this body on each subscription, so every subscriber gets its own
        // receiver; the stream never completes or errors by itself.
        return Observable.unsafeCreate(subscriber -> {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    // Missing state extras default to -1 before conversion. The previous state is
                    // only logged, and only the device address and new state are emitted.
                    BluetoothDevice device =
                            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BondState prevState = BondStateUtil.convert(
                            intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1));
                    BondState curState = BondStateUtil.convert(
                            intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1));
                    SLog.w(TAG, String.format("[BroadcastReceiver.onReceive] prev= %s, cur= %s", prevState, curState));
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(new BondData(device.getAddress(), curState));
                    }
                }
            };
            // Above API level O the receiver is registered with the RECEIVER_NOT_EXPORTED flag;
            // otherwise the two-argument form without flags is used.
            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O) {
                context.registerReceiver(
                        broadcastReceiver,
                        new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED),
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                context.registerReceiver(
                        broadcastReceiver,
                        new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                );
            }
            // Unregistering on unsubscribe ties the receiver's lifetime to the subscription;
            // without it, each subscription would leave a receiver registered on the application
            // context.
            subscriber.add(Subscriptions.create(() -> {
                context.unregisterReceiver(broadcastReceiver);
                SLog.w(TAG, "observeBondState: unregisterReceiver");
            }));
        });
    }

    /**
     * Сопряжение
     *
     * @param bleDevice внешнее устройство
     * @return результат
     */
    private boolean pair(RxBleDevice bleDevice) {
        // createBond reports only whether bonding started; the outcome arrives later as a bond
        // broadcast.
        boolean result = bleDevice.getBluetoothDevice().createBond();
        SLog.w(TAG, "[pair] result: %s, device: %s", result, bleDevice);
        return result;
    }

    /**
     * Удаление сопряжения
     *
     * @param bleDevice внешнее устройство
     * @return результат
     */
    @SuppressWarnings({"UnusedReturnValue", "SpellCheckingInspection"})
    private boolean unpair(RxBleDevice bleDevice) {
        boolean result = unpair(bleDevice.getBluetoothDevice());
        SLog.w(TAG, "[unpair] result: %s, device: %s", result, bleDevice);
        return result;
    }

    /**
     * Удаление сопряжения
     *
     * @param bluetoothDevice внутреннее устройство
     * @return результат
     */
    @SuppressWarnings({"ConfusingArgumentToVarargsMethod", "SpellCheckingInspection"})
    private boolean unpair(BluetoothDevice bluetoothDevice) {
        try {
            // removeBond is looked up by reflection on the device's runtime class. Any failure
            // during lookup or invocation is logged and reported as false.
            Method method = bluetoothDevice.getClass().getMethod("removeBond");
            return (Boolean) method.invoke(bluetoothDevice);
        } catch (Exception e) {
            SLog.e(TAG, e.getMessage());
            return false;
        }
    }
}
