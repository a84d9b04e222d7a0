/*
 * Handles a device's HID profile on top of BleManager and RxJava 1. State reads, connects and
 * disconnects first resolve the platform HID profile proxy through getHidProfile, then read the
 * device's profile state and map it with ConnectionStateUtil. observeConnectionState emits one
 * snapshot of that state, followed by adapter and profile change events filtered to the device's
 * MAC address. Connect and disconnect skip a device already in, or moving to, the target state and
 * return false for it.
 */
package ru.gardavex.sdk.ble;

import android.bluetooth.BluetoothProfile;

import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleProfileException;

import java.util.concurrent.TimeUnit;

import ru.gardavex.core.ble.BleUuidExt;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.model.ConnectionState;
import ru.gardavex.sdk.ble.model.ConnectionStateChanged;
import ru.gardavex.sdk.ble.util.BleUtil;
import ru.gardavex.sdk.ble.util.ConnectionStateUtil;

import rx.Observable;
import rx.Scheduler;

@SuppressWarnings("SpellCheckingInspection")
public class HidManagerImpl implements HidManager {
    private final BleManager bleManager;
    private final Scheduler scheduler;

    public HidManagerImpl(BleManager bleManager, Scheduler scheduler) {
        this.bleManager = bleManager;
        this.scheduler = scheduler;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Publics
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Observable<ConnectionStateChanged> observeConnectionState(RxBleDevice device) {
        // concat subscribes to the change streams only after the snapshot completes. The snapshot
        // does not end in an error, because getConnectionState replaces errors with UNKNOWN.
        return Observable.concat(
                getConnectionState(device),
                observeConnectionStateChanged(device)
        ).subscribeOn(scheduler);
    }

    @Override
    public Observable<Boolean> connectHidProfile(RxBleDevice device, long delayMillis) {
        // The timer runs on the scheduler; after delayMillis it hands over to the undelayed
        // connectHidProfile, so a delay of 0 connects almost at once.
        return Observable.timer(delayMillis, TimeUnit.MILLISECONDS, scheduler)
                .flatMap(__ -> connectHidProfile(device));
    }

    @Override
    public Observable<Boolean> isHid(RxBleDevice device) {
        // An advertised HID service UUID gives true without touching the profile. Otherwise the
        // device counts as HID only while its profile state is CONNECTED or CONNECTING, and
        // profile errors reach the subscriber.
        return bleManager.hasUuid(device, BleUuidExt.Service.HID)
                .flatMap(hasUuid -> {
                    if (hasUuid) return Observable.just(true);
                    else
                        return getHidConnectionState(device).flatMap(hidState -> Observable.just(hidState == ConnectionState.CONNECTED || hidState == ConnectionState.CONNECTING));
                });
    }

    @Override
    public Observable<Boolean> connectHidProfile(RxBleDevice device) {
        // Returns false without calling the platform when the device is CONNECTED or CONNECTING.
        // Any other state goes on to BleUtil.connect, whose boolean becomes the result.
        return getHidProfile().observeOn(scheduler).map(profile -> {
            ConnectionState hidConnectionState =
                    ConnectionStateUtil.fromProfileState(profile.getConnectionState(device.getBluetoothDevice()));
            if (hidConnectionState == ConnectionState.CONNECTED
                    || hidConnectionState == ConnectionState.CONNECTING) {
                SLog.w(TAG, "[connectHidProfile] skip: %s is on %s state",
                        device.getMacAddress(), hidConnectionState);
                return false;
            }
            SLog.i(TAG, "[connectHidProfile] proceed: %s is on %s state",
                    device.getMacAddress(), hidConnectionState);
            return BleUtil.connect(profile, device.getBluetoothDevice());
        });
    }

    @SuppressWarnings("UnusedReturnValue")
    @Override
    public Observable<Boolean> disconnectHidProfile(RxBleDevice device) {
        // Mirrors connect: DISCONNECTED and DISCONNECTING are skipped with false, and every other
        // state goes to BleUtil.disconnect.
        return getHidProfile().observeOn(scheduler).map(profile -> {
            ConnectionState hidConnectionState = ConnectionStateUtil.fromProfileState(
                    profile.getConnectionState(device.getBluetoothDevice()));
            if (hidConnectionState == ConnectionState.DISCONNECTED
                    || hidConnectionState == ConnectionState.DISCONNECTING) {
                SLog.w(TAG, "[disconnectHidProfile] skip: %s is on %s state",
                        device.getMacAddress(), hidConnectionState);
                return false;
            }
            SLog.i(TAG, "[disconnectHidProfile] proceed: %s is on %s state",
                    device.getMacAddress(), hidConnectionState);
            return BleUtil.disconnect(profile, device.getBluetoothDevice());
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Privates
    ///////////////////////////////////////////////////////////////////////////

    private Observable<ConnectionStateChanged> observeConnectionStateChanged(RxBleDevice device) {
        // distinctUntilChanged drops an event that equals the one just before it across both
        // merged sources. The snapshot emitted by concat is outside this check.
        return Observable.merge(
                observeAdapterConnectionStateChanged(device),
                observeProfileConnectionStateChanged(device)
        ).distinctUntilChanged();
    }

    private Observable<ConnectionStateChanged> observeAdapterConnectionStateChanged(
            RxBleDevice device) {
        // Adapter-wide events are narrowed to this device by comparing its MAC address with each
        // event's address.
        return bleManager.observeAdapterConnectionStateChanged()
                .doOnSubscribe(() -> SLog.i(TAG, "[observeAdapterConnectionStateChanged] subscribed"))
                .doOnNext(data -> SLog.i(TAG, "[observeAdapterConnectionStateChanged] %s", data))
                .filter(data -> device.getMacAddress().equals(data.getAddress()))
                .doOnUnsubscribe(() -> SLog.i(TAG, "[observeAdapterConnectionStateChanged] unsubscribed"));
    }

    private Observable<ConnectionStateChanged> observeProfileConnectionStateChanged(
            RxBleDevice device) {
        // Applies the same MAC address narrowing to profile-level events.
        return bleManager.observeProfileConnectionStateChanged()
                .doOnSubscribe(() -> SLog.i(TAG, "[observeProfileConnectionStateChanged] subscribed"))
                .doOnNext(data -> SLog.i(TAG, "[observeProfileConnectionStateChanged] %s", data))
                .filter(data -> device.getMacAddress().equals(data.getAddress()))
                .doOnUnsubscribe(() -> SLog.i(TAG, "[observeProfileConnectionStateChanged] unsubscribed"));
    }

    private Observable<ConnectionStateChanged> getConnectionState(RxBleDevice device) {
        // Wraps the current HID state as a change event paired with UNKNOWN. Any error, such as a
        // missing HID constant, becomes an event with UNKNOWN in both places, so
        // observeConnectionState still reaches its change streams after a failure.
        return getHidConnectionState(device)
                .map(state -> new ConnectionStateChanged(device.getMacAddress(), state, ConnectionState.UNKNOWN))
                .doOnError(e -> SLog.e(TAG, "[getConnectionState] failed: %s", e))
                .onErrorReturn(e -> new ConnectionStateChanged(device.getMacAddress(), ConnectionState.UNKNOWN, ConnectionState.UNKNOWN))
                .doOnNext(data -> SLog.i(TAG, "[getConnectionState] %s", data));
    }

    @Override
    public Observable<ConnectionState> getHidConnectionState(RxBleDevice device) {
        // Results are observed on the scheduler before the proxy is queried. Anything thrown by
        // getConnectionState or the mapping is wrapped in BleProfileException, so subscribers see
        // a single error type.
        return getHidProfile()
                .observeOn(scheduler)
                .flatMap(profile -> {
                    ConnectionState hidConnectionState;
                    try {
                        int connectionState = profile.getConnectionState(device.getBluetoothDevice());
                        hidConnectionState = ConnectionStateUtil.fromProfileState(connectionState);
                    } catch (Throwable throwable) {
                        return Observable.error(new BleProfileException(throwable));
                    }
                    return Observable.just(hidConnectionState);
                });
    }

    private Observable<BluetoothProfile> getHidProfile() {
        return Observable.defer(() -> {
            // defer reads the profile id on each subscription; -1 stops the chain with
            // BleProfileException before any proxy request reaches BleManager.
            int profileId = BleUtil.getHIDConstant();//синхронно отдает или -1 или правильное значение
            if (profileId == -1) {
                return Observable.error(new BleProfileException("Cannot get Hid profile constant"));
            }
            return bleManager.getProfileProxy(profileId);
        });
    }
}
