/*
 * Contract for detecting BLE devices by address as an RxJava stream with a start timeout.
 */
package ru.gardavex.sdk.ble;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import ru.gardavex.sdk.ble.model.BleDevice;

import rx.Observable;

public interface BleDetector {
    String TAG = "BleDetector";

    Observable<BleDevice> detect(Collection<String> addresses, long startTimeout, TimeUnit unit);
}
