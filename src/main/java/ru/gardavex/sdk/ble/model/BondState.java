package ru.gardavex.sdk.ble.model;

/**
 * Bond of a device with the phone. ScanDeviceImpl parcels the ordinal, so keep the order.
 */
public enum BondState {
    NONE,
    BONDING,
    BONDED,
    /**
     * Add new states after UNKNOWN so existing ordinals keep their meaning.
     */
    UNKNOWN
}
