/*
 * Extends DeviceManager with clear(String) and observeHidDetected, an Observable of strings.
 */
package ru.gardavex.ble.s6;

import rx.Observable;

public interface DeviceManagerSupport extends DeviceManager {

    String TAG = "DeviceManagerSupport";

    void clear(String address);

    Observable<String> observeHidDetected();
}
