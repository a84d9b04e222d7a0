/*
 * Declares access to the Bluetooth adapter and reactive helpers around it: support and enable
 * checks, a permission check and scan readiness, profile proxies, SDP UUID fetching and
 * connection-state broadcasts. The single-argument fetchUuidsWithSdp reports only whether the
 * request was started.
 */
package ru.gardavex.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;

import com.polidea.rxandroidble.RxBleDevice;

import java.util.UUID;

import ru.gardavex.sdk.ble.model.ConnectionStateChanged;

import rx.Observable;

public interface BleManager {
    String TAG = "BleManager";

    boolean isBleSupported();

    BluetoothAdapter getBluetoothAdapter();

    boolean isBluetoothEnabled();

    Boolean permissionsAccepted();

    BluetoothLeScanner getBluetoothLeScanner();

    boolean getProfileProxy(BluetoothProfile.ServiceListener listener, int profile);

    Observable<Boolean> observeScanPossibility();

    Observable<Boolean> observeBluetoothEnabled();

    Observable<BluetoothProfile> getProfileProxy(int profile);

    Observable<Boolean> fetchUuidsWithSdp(RxBleDevice device);

    /**
     * repeat is how many of the device's UUID results are awaited for the UUID before the fetch
     * fails.
     */
    Observable<UUID> fetchUuidsWithSdp(RxBleDevice device, UUID uuid, int repeat);

    Observable<Boolean> hasUuid(RxBleDevice device, UUID uuid);

    Observable<ConnectionStateChanged> observeAdapterConnectionStateChanged();

    Observable<ConnectionStateChanged> observeProfileConnectionStateChanged();
}
