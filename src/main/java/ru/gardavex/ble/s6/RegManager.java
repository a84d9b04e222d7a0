/*
 * Contract for registering a device, producing its result as a string stream.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleDevice;

import rx.Observable;

public interface RegManager {
    String TAG = "RegManager";

    Observable<String> obtainReg(RxBleDevice device);
}
