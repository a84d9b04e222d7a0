/*
 * Extends DeviceManager with current-state, telemetry and string-valued not-HID detection streams,
 * plus a setter taking a long timestamp.
 */
package ru.gardavex.ble.s6;

import ru.gardavex.ble.s6.event.EventCurState;
import ru.gardavex.ble.s6.event.EventTelemetry;

import rx.Observable;

public interface DeviceManagerHid extends DeviceManager {

    String TAG = "Device-ManagerHid";

    Observable<EventCurState> observeCurState();

    Observable<EventTelemetry> observeTelemetry();

    void setTime(long timestamp);

    Observable<String> observeNotHidDetected();
}
