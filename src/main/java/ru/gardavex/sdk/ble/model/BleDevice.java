package ru.gardavex.sdk.ble.model;

import ru.gardavex.ble.s6.model.ScanDeviceImpl;

/**
 * A device known to the phone without a scan (bonded or detected): the same fields as a scan
 * result, the RSSI left at 0.
 */
public class BleDevice extends ScanDeviceImpl {
}
