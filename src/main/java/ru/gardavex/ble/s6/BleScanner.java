package ru.gardavex.ble.s6;

import java.util.UUID;

import ru.gardavex.ble.s6.model.ScanDevice;

import rx.Observable;

/**
 * Scans that emit ScanDevice values until unsubscribed or timed out.
 */
public interface BleScanner {

    String TAG = "BleScanner";

    /**
     * Emits only devices with the given address and advertised UUIDs.
     */
    Observable<ScanDevice> scanLowPower(String address, UUID... uuids);

    Observable<ScanDevice> scanBalanced(UUID... uuids);
}
