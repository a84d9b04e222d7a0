package ru.gardavex.ble.s6.event;

/**
 * Common contract for device events, which are told apart by the MAC address of the device.
 */
interface Event {

    /**
     * MAC адрес устройства
     */
    String getAddress();

}
