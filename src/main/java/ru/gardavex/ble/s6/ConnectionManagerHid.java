/*
 * HID variant of the connection manager, which adds only a log tag.
 */
package ru.gardavex.ble.s6;

public interface ConnectionManagerHid extends ConnectionManager {

    String TAG = "ConnectionManagerHid";

}
