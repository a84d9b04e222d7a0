/*
 * Wraps the Android BluetoothLeScanner callback API in an RxJava Observable and maps each
 * ScanResult to a ScanDevice. Both public scans start a platform scan with no filters in the
 * chosen scan mode, then filter results in Java by service UUIDs and, for the low-power scan, by
 * address. Both apply NougatScanTimeout and subscribe on the injected scheduler. Before scanning,
 * scanInner checks the scanner, Bluetooth state, and location permission and services, and fails
 * with a BleScanException if any check fails. Unsubscribing stops the platform scan.
 */
package ru.gardavex.ble.s6;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.os.ParcelUuid;

import com.polidea.rxandroidble.exceptions.BleScanException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.gardavex.ble.s6.model.ScanDevice;
import ru.gardavex.ble.s6.model.ScanDeviceImpl;
import ru.gardavex.log.SLog;
import ru.gardavex.sdk.ble.BleManager;
import ru.gardavex.sdk.ble.util.BondStateUtil;
import ru.gardavex.sdk.ble.util.LocationServicesStatus;

import rx.Observable;
import rx.Scheduler;
import rx.subscriptions.Subscriptions;

/**
 * Ищет устройство:
 * 1. с таким адресом
 * 2. с таким UUID
 */
public class BleScannerImpl implements BleScanner {

    private static final String PERMISSION_BLUETOOTH = "android.permission.BLUETOOTH";
    private static final String PERMISSION_BLUETOOTH_ADMIN = "android.permission.BLUETOOTH_ADMIN";

    private final Context context;
    private final BleManager bleManager;
    private final Scheduler scheduler;

    public BleScannerImpl(Context context, BleManager bleManager, Scheduler scheduler) {
        // Only the application context is kept, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
        this.bleManager = bleManager;
        this.scheduler = scheduler;
    }

    @Override
    public Observable<ScanDevice> scanLowPower(String address, UUID... uuids) {
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();

        // No platform filters are passed, so every nearby advertiser reaches Java code. The UUID
        // check runs first, then the address check, and a device failing either is dropped with a
        // verbose log.
        return scan(settings, null)
                .doOnSubscribe(() -> SLog.w(TAG, "[scanLowPower] address: %s, uuids: %s", address, uuids))
                .filter(device -> filterUUIDs(device, uuids))
                .filter(device -> filterAddress(device, address))
                .doOnNext(device -> SLog.w(TAG, "[scanLowPower] next: %s", device))
                .compose(NougatScanTimeout.create()) // Используем в любом случае
                .subscribeOn(scheduler);

    }

    @Override
    public Observable<ScanDevice> scanBalanced(UUID... uuids) {
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build();

        // Uses the same pipeline as scanLowPower but in balanced mode and without an address
        // check, so any advertiser that ScanDevice.has accepts for these UUIDs is emitted.
        return scan(settings, null)
                .doOnSubscribe(() -> SLog.w(TAG, "[scanBalanced]"))
                .filter(result -> filterUUIDs(result, uuids))
                .doOnNext(result -> SLog.w(TAG, "[scanBalanced] next: %s", result))
                .compose(NougatScanTimeout.create()) // Используем в любом случае
                .subscribeOn(scheduler);
    }

    /**
     * observeOn moves mapping and logging off the scan callback thread and onto the scheduler.
     */
    private Observable<ScanDevice> scan(ScanSettings settings, List<ScanFilter> filters) {
        return scanInner(filters, settings)
                .doOnSubscribe(() -> SLog.d(TAG, "[scan] BEGIN"))
                .doOnUnsubscribe(() -> SLog.d(TAG, "[scan] END"))
                .observeOn(scheduler)
                .map(this::toBleDevice)
                .doOnError(throwable -> SLog.w(TAG, "[scan] failed: %s", throwable))
                .doOnNext(bleDevice -> SLog.v(TAG, "[scan] next: %s", bleDevice));
    }

    /**
     * Fields the result lacks stay unset: with no device there is no name, address or bond state,
     * and with no advertised service UUIDs the UUID list is not set. RSSI is always copied.
     */
    private ScanDevice toBleDevice(ScanResult result) {
        ScanDeviceImpl bleDevice = new ScanDeviceImpl();
        BluetoothDevice device = result.getDevice();
        if (device != null) {
            bleDevice.setName(device.getName());
            bleDevice.setAddress(device.getAddress());
            bleDevice.setBondState(BondStateUtil.convert(device.getBondState()));
        }
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord != null && scanRecord.getServiceUuids() != null) {
            List<UUID> uuids = new ArrayList<>();
            for (ParcelUuid parcelUuid : scanRecord.getServiceUuids()) {
                uuids.add(parcelUuid.getUuid());
            }
            bleDevice.setUUIDs(uuids);
        }
        bleDevice.setRssi(result.getRssi());
        return bleDevice;
    }

    /**
     * Both location checks block a scan only when the status reports that the location provider is
     * required; otherwise they return false.
     */
    private boolean isLocationAccessDisabledIfRequired(LocationServicesStatus locationServicesStatus) {
        return locationServicesStatus.isLocationProviderRequired() && !locationServicesStatus.isLocationProviderEnabled();
    }

    private boolean isLocationPermissionDeniedIfRequired(LocationServicesStatus locationServicesStatus) {
        return locationServicesStatus.isLocationProviderRequired() && !locationServicesStatus.isLocationPermissionApproved();
    }

    private boolean filterAddress(ScanDevice device, String address) {
        // The comparison ignores case, so lower-case and upper-case hex forms of the same address
        // both match.
        boolean found = device != null && device.getAddress().equalsIgnoreCase(address);
        if (!found) {
            SLog.v(TAG, "[filterAddress] Expected: %s; Found: %s", address, device);
        }
        return found;
    }

    private boolean filterUUIDs(ScanDevice device, UUID[] uuids) {
        // Matching is delegated to ScanDevice.has. When the caller passed no UUIDs, the varargs
        // array here is empty rather than null.
        boolean found = device.has(uuids);
        if (!found) {
            SLog.v(TAG, "[filterUUIDs] Expected: %s; Found: %s", uuids, device);
        }
        return found;
    }

    private List<ScanFilter> createScanFilters(UUID[] uuids) {
        if (uuids == null || uuids.length == 0) {
            return null;
        }
        List<ScanFilter> scanFilterList = new ArrayList<>();
        for (UUID serviceUuid : uuids) {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setServiceUuid(new ParcelUuid(serviceUuid));
            scanFilterList.add(builder.build());
        }
        return scanFilterList;
    }

    private Observable<ScanResult> scanInner(final List<ScanFilter> scanFilters, final ScanSettings scanSettings) {
        // unsafeCreate runs this body on every subscription, so each subscriber gets its own
        // callback and its own platform scan.
        return Observable.unsafeCreate(subscriber -> {
            SLog.v(TAG, "[scanInner] subscribe");

            final BluetoothLeScanner bluetoothLeScanner = bleManager.getBluetoothLeScanner();
            if (bluetoothLeScanner == null) {
                SLog.w(TAG, "[scanInner] BluetoothLeScanner is null");
            }
            LocationServicesStatus locationServicesStatus = new LocationServicesStatus(
                    context, (LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
            BleScanException bleScanException = null;

            // Checks run in a fixed order and only the first failing one is reported. For example,
            // Bluetooth off with location also missing yields BLUETOOTH_DISABLED.
            if (bluetoothLeScanner == null) {
                bleScanException = new BleScanException(BleScanException.BLUETOOTH_NOT_AVAILABLE);
            } else if (!bleManager.isBluetoothEnabled()) {
                bleScanException = new BleScanException(BleScanException.BLUETOOTH_DISABLED);
            } else if (isLocationPermissionDeniedIfRequired(locationServicesStatus)) {
                bleScanException = new BleScanException(BleScanException.LOCATION_PERMISSION_MISSING);
            } else if (isLocationAccessDisabledIfRequired(locationServicesStatus)) {
                bleScanException = new BleScanException(BleScanException.LOCATION_SERVICES_DISABLED);
            }

            // A failed precondition ends the stream before startScan is called, and no stop action
            // is registered.
            if (bleScanException != null) {
                SLog.e(TAG, "[scanInner] failed: %s", bleScanException);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(bleScanException);
                }
                return;
            }

            final ScanCallback scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult scanResult) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(scanResult);
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Список результатов может быть null.
                    if (results == null) {
                        return;
                    }
                    // Batch results are emitted one at a time, and emission is skipped once the
                    // subscriber has unsubscribed.
                    for (ScanResult result : results) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(result);
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // The platform error code is only logged; every scan failure is reported as
                    // BLUETOOTH_CANNOT_START.
                    SLog.e(TAG, "[scanInner] onScanFailed: %s", errorCode);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new BleScanException(BleScanException.BLUETOOTH_CANNOT_START));
                    }
                }
            };

            try {
                bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
                // stopScan is registered as the subscriber's cleanup only after startScan returns,
                // which ties the platform scan to the subscription's lifetime.
                subscriber.add(Subscriptions.create(() -> {
                    try {
                        SLog.v(TAG, "[scanInner] unsubscribe");
                        bluetoothLeScanner.stopScan(scanCallback);
                    } catch (Throwable throwable) {
                        SLog.e(TAG, "[scanInner] stopScan failed: %s", throwable);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleScanException(BleScanException.BLUETOOTH_DISABLED));
                        }
                    }
                }));
            } catch (Throwable throwable) {
                // When startScan throws, the error is mapped to BLUETOOTH_CANNOT_START and no stop
                // action is registered.
                SLog.e(TAG, "[scanInner] startScan failed: %s", throwable);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(new BleScanException(BleScanException.BLUETOOTH_CANNOT_START));
                }
            }
        });
    }

}
