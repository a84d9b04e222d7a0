package ru.gardavex.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfileHid;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleFetchException;
import com.polidea.rxandroidble.exceptions.BleProfileException;

import java.util.Arrays;
import java.util.UUID;

import ru.gardavex.core.rx.RxBroadcast;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.model.ConnectionState;
import ru.gardavex.sdk.ble.model.ConnectionStateChanged;
import ru.gardavex.sdk.ble.util.BleUtil;
import ru.gardavex.sdk.ble.util.ConnectionStateUtil;
import ru.gardavex.sdk.ble.util.LocationServicesStatus;

import rx.Observable;
import rx.Scheduler;
import rx.subscriptions.Subscriptions;

/**
 * Implements BleManager on top of the Android Bluetooth APIs. The adapter and LE scanner are
 * looked up lazily and cached in fields, and most methods go through getBluetoothAdapter, so a
 * missing adapter makes them return false or null or emit an error. permissionsAccepted combines
 * the Bluetooth on-state with location and permission status. observeScanPossibility re-evaluates
 * that check on each adapter-state or location-provider broadcast through a receiver it registers
 * itself, while the other broadcast streams come from RxBroadcast. Profile proxies and SDP UUID
 * lookups are wrapped as observables that emit one result.
 */
public class BleManagerImpl implements BleManager {
    private final Context context;
    /**
     * Both fields are filled by their getters and stay null until a lookup succeeds.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;

    public BleManagerImpl(Context context, Scheduler scheduler) {
        this.context = context;
    }

    @Override
    public boolean isBleSupported() {
        return getBluetoothAdapter() != null;
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        // Nothing is cached while the lookup fails (no BLE feature, no BluetoothManager or no
        // adapter), so each call repeats it until an adapter is found.
        if (bluetoothAdapter == null) {
            PackageManager packageManager = context.getPackageManager();
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                SLog.e(TAG, "BLE is not supported");
                return null;
            }
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                SLog.e(TAG, "BluetoothManager is null");
                return null;
            }
            bluetoothAdapter = manager.getAdapter();
            if (bluetoothAdapter == null) {
                SLog.e(TAG, "BluetoothAdapter is null");
            }
        }
        return bluetoothAdapter;
    }

    @Override
    public BluetoothLeScanner getBluetoothLeScanner() {
        // Cached only once a non-null scanner is obtained; otherwise the next call asks the
        // adapter again.
        if (bluetoothLeScanner == null) {
            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter != null) {
                bluetoothLeScanner = adapter.getBluetoothLeScanner();
            }
        }
        return bluetoothLeScanner;
    }

    @Override
    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Each of these three checks blocks only when its status says it is required; when the
     * location provider is not required, a disabled provider does not count. Location permission
     * is likewise checked only when the location provider is required.
     */
    private boolean isLocationAccessDisabledIfRequired(LocationServicesStatus status) {
        return status.isLocationProviderRequired() && !status.isLocationProviderEnabled();
    }

    private boolean isLocationPermissionDeniedIfRequired(LocationServicesStatus status) {
        return status.isLocationProviderRequired() && !status.isLocationPermissionApproved();
    }

    private boolean isBluetoothPermissionDeniedIfRequired(LocationServicesStatus status) {
        return status.isBluetoothPermissionRequired() && !status.isBluetoothPermissionApproved();
    }

    @Override
    public Observable<Boolean> observeScanPossibility() {
        // Values come only from broadcasts, so nothing is emitted at subscription.
        // distinctUntilChanged collapses repeated broadcasts with the same outcome into one value.
        return observeScanPossibilityInternal()
                .doOnSubscribe(() -> SLog.i(TAG, "[observeScanPossibility] subscribed"))
                .distinctUntilChanged();
    }

    @Override
    public Observable<Boolean> observeBluetoothEnabled() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The intent's EXTRA_STATE is only logged; the emitted value is read again from the
        // adapter, and distinctUntilChanged turns results of false, false, true into false, true.
        return RxBroadcast.observe(context, filter)
                .doOnSubscribe(() -> SLog.v(TAG, "[observeBluetoothEnabled] subscribed"))
                .doOnNext((intent) -> SLog.v(TAG, "[observeBluetoothEnabled] next_state: %s", intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)))
                .map((intent) -> isBluetoothEnabled())
                .distinctUntilChanged()
                .doOnUnsubscribe(() -> SLog.v(TAG, "[observeBluetoothEnabled] unsubscribed"));
    }

    private Observable<Boolean> observeScanPossibilityInternal() {
        // Each subscription registers its own receiver for adapter-state and location-provider
        // changes.
        return Observable.unsafeCreate(subscriber -> {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SLog.v(TAG, "[observeScanPossibility] onReceive: %s", intent);
                    // The full permission check is rerun on every broadcast, whichever of the two
                    // actions triggered it.
                    if (permissionsAccepted()) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(true);
                        }
                    } else {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(false);
                        }
                    }
                }
            };
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
                context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else {
                context.registerReceiver(broadcastReceiver, intentFilter);
            }
            // Unsubscribing unregisters this subscription's receiver.
            subscriber.add(Subscriptions.create(() -> {
                context.unregisterReceiver(broadcastReceiver);
                SLog.w(TAG, "observeBondState: unregisterReceiver");
            }));
        });
    }

    @Override
    public Boolean permissionsAccepted() {
        // A new status object is built on every call so that the current location and permission
        // state is read.
        LocationServicesStatus locationServicesStatus = new LocationServicesStatus(context, (LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean requiredLocationPermissionIsDenied = isLocationPermissionDeniedIfRequired(locationServicesStatus);
        boolean locationServiceProviderIsDisabled = isLocationAccessDisabledIfRequired(locationServicesStatus);
        boolean requiredBluetoothPermissionIsDenied = isBluetoothPermissionDeniedIfRequired(locationServicesStatus);
        boolean isBluetoothOn = isBluetoothEnabled();
        SLog.w(TAG, "[permissionsAccepted] bleEnabled: %s, locPerm: %s, locAccess: %s blePerm: %s", isBluetoothOn, !requiredLocationPermissionIsDenied, !locationServiceProviderIsDisabled, !requiredBluetoothPermissionIsDenied);
        // All four conditions must hold: for example, Bluetooth on with a required but disabled
        // location provider gives false.
        if (isBluetoothOn && !requiredLocationPermissionIsDenied && !locationServiceProviderIsDisabled && !requiredBluetoothPermissionIsDenied) {
            SLog.v(TAG, "[permissionsAccepted] true");
            return true;
        } else {
            SLog.v(TAG, "[permissionsAccepted] false");
            return false;
        }
    }

    @Override
    public boolean getProfileProxy(BluetoothProfile.ServiceListener listener, int profile) {
        // Returns false without an adapter; true only means the request was issued, and the proxy
        // arrives later through the listener.
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            return false;
        }
        return adapter.getProfileProxy(context, listener, profile);
    }

    @Override
    public Observable<ConnectionStateChanged> observeAdapterConnectionStateChanged() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Null intents and other actions are filtered out before the extras are read.
        return RxBroadcast.observe(context, filter)
                .filter((i) -> i != null && BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(i.getAction()))
                .map((intent) -> {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A missing extra gives -1, which is passed to ConnectionStateUtil as is.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                    int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
                    ConnectionState connectionState = ConnectionStateUtil.fromAdapterState(state);
                    ConnectionState connectionPrevState = ConnectionStateUtil.fromAdapterState(prevState);
                    SLog.d(TAG, "[observeAdapterConnectionStateChanged] device: %s, cur: %s, prev: %s", device, connectionState, connectionPrevState);
                    return new ConnectionStateChanged(device.getAddress(), connectionState, connectionPrevState);
                })
        ;
    }

    @Override
    public Observable<ConnectionStateChanged> observeProfileConnectionStateChanged() {
        IntentFilter filter = new IntentFilter(BluetoothProfileHid.ACTION_CONNECTION_STATE_CHANGED);
        // Same flow as the adapter variant, but for HID profile broadcasts, using the
        // BluetoothProfile state extras and fromProfileState.
        return RxBroadcast.observe(context, filter)
                .filter((i) -> i != null && BluetoothProfileHid.ACTION_CONNECTION_STATE_CHANGED.equals(i.getAction()))
                .map((intent) -> {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                    ConnectionState connectionState = ConnectionStateUtil.fromProfileState(state);
                    ConnectionState connectionPrevState = ConnectionStateUtil.fromProfileState(prevState);
                    SLog.d(TAG, "[observeProfileConnectionStateChanged] device: %s, cur: %s, prev: %s", device, connectionState, connectionPrevState);
                    return new ConnectionStateChanged(device.getAddress(), connectionState, connectionPrevState);
                })
        ;
    }

    @Override
    public Observable<BluetoothProfile> getProfileProxy(int profile) {
        // Emits the proxy once and then completes. It errors when there is no adapter, when the
        // request is refused, or when the service disconnects while the subscription is still
        // active.
        return Observable.unsafeCreate(subscriber -> {
            SLog.d(TAG, "[getProfileProxy] get profile=%s", profile);
            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter == null) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(new BleProfileException("BluetoothAdapter is null"));
                }
                return;
            }
            // A one-element array lets the listener store the proxy where the cleanup lambda below
            // can reach it and close it.
            BluetoothProfile[] holder = new BluetoothProfile[1];
            boolean result = adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profileId, BluetoothProfile profile) {
                    holder[0] = profile;
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(profile);
                        subscriber.onCompleted();
                    } else {
                        // The cleanup below has already run, so a proxy that comes too late is
                        // closed here.
                        adapter.closeProfileProxy(profileId, profile);
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new BleProfileException("onServiceDisconnected: " + profile));
                    }
                }
            }, profile);
            // A refused request errors at once, and no listener callback is expected to follow.
            if (!result && !subscriber.isUnsubscribed()) {
                subscriber.onError(new BleProfileException("getProfileProxy request failed"));
            }
            // On unsubscription, a proxy that has been delivered is closed; if none has arrived
            // yet, nothing is closed here.
            subscriber.add(Subscriptions.create(() -> {
                if (holder[0] != null) {
                    SLog.d(TAG, "[getProfileProxy] closeProfileProxy: profile=%s, proxy=%s", profile, holder[0]);
                    adapter.closeProfileProxy(profile, holder[0]);
                }
            }));
        });
    }

    @Override
    public Observable<UUID> fetchUuidsWithSdp(RxBleDevice device, final UUID fetchedUuid, int repeat) {
        // Emits fetchedUuid and completes once an ACTION_UUID broadcast for this device contains
        // it. There is no timeout: if no broadcast for the device arrives, the stream neither
        // emits nor ends.
        return Observable.unsafeCreate(subscriber -> {
            // Counts the requested device's UUID broadcasts; the wanted UUID may come in any of the
            // first repeat ones.
            final int[] count = new int[]{0};
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_UUID);
            // The receiver is subscribed before the SDP request below is sent, so a result that
            // arrives quickly is not missed.
            subscriber.add(RxBroadcast.observe(context, intentFilter)
                    .subscribe((intent) -> {
                        String act = intent != null ? intent.getAction() : null;
                        if (BluetoothDevice.ACTION_UUID.equals(act)) {
                            // Broadcasts for other devices are skipped.
                            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (bluetoothDevice == null || !device.getMacAddress().equals(bluetoothDevice.getAddress())) {
                                return;
                            }
                            // Only broadcasts for this device are counted.
                            count[0] = count[0] + 1;
                            Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                            // A broadcast without a UUID array fails the stream at once, whatever
                            // repeat is.
                            if (uuids == null) {
                                SLog.e(TAG, "[fetchUuidsWithSdp] device: %s, uuids: null", bluetoothDevice);
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onError(new BleFetchException("invalid action: " + act));
                                }
                            } else {
                                // A broadcast lacking the wanted UUID ends in an error only once
                                // repeat results have come; before that, the next one is awaited.
                                if (has(fetchedUuid, uuids)) {
                                    if (!subscriber.isUnsubscribed()) {
                                        subscriber.onNext(fetchedUuid);
                                        subscriber.onCompleted();
                                    }
                                } else {
                                    // With repeat 3, the first two broadcasts that lack the UUID
                                    // are ignored and the third fails; a repeat of 1 or less fails
                                    // on the first one.
                                    if (count[0] >= repeat && !subscriber.isUnsubscribed()) {
                                        subscriber.onError(new BleFetchException("unexpected uuids: " + Arrays.toString(uuids)));
                                    }
                                }
                            }
                        } else {
                            // Any other action also ends the stream with an error.
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(new BleFetchException("invalid action: " + act));
                            }
                        }
                    })
            );
            BluetoothDevice bluetoothDevice = device.getBluetoothDevice();
            // A request that the device refuses ends the stream with an error; the broadcast
            // subscription added above belongs to the same subscriber.
            if (!bluetoothDevice.fetchUuidsWithSdp() && !subscriber.isUnsubscribed()) {
                subscriber.onError(new BleFetchException("fetchUuidsWithSdp request failed"));
            }
        });
    }

    @Override
    public Observable<Boolean> hasUuid(RxBleDevice device, UUID fetchedUuid) {
        // Deferring makes the check read the device's UUIDs at subscription time instead of when
        // hasUuid is called.
        return Observable.defer(() -> {
            boolean has = BleUtil.hasUuid(device.getBluetoothDevice(), fetchedUuid);
            return Observable.just(has);
        });
    }

    /**
     * Entries that are not ParcelUuid are ignored, and the first match ends the search.
     */
    private boolean has(UUID uuid, Parcelable[] uuids) {
        for (Parcelable parcelable : uuids) {
            if (parcelable instanceof ParcelUuid) {
                if (((ParcelUuid) parcelable).getUuid().equals(uuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Observable<Boolean> fetchUuidsWithSdp(RxBleDevice device) {
        return Observable.defer(() -> {
            try {
                // The boolean only says whether the SDP request was started; the UUIDs themselves
                // arrive later in an ACTION_UUID broadcast.
                boolean result = device.getBluetoothDevice().fetchUuidsWithSdp();
                return Observable.just(result);
            } catch (Throwable er) {
                // Anything thrown by the request is delivered as a BleFetchException error instead
                // of propagating to the subscriber.
                return Observable.error(new BleFetchException(er));
            }
        });
    }
}
