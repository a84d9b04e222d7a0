/*
 * Contract mapping a BLE connection to a stream of decoded service data models.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;

import ru.gardavex.ble.s6.model.Model;

import rx.Observable;

public interface ServiceDataObserver {
    String TAG = "ServiceDataObserver";

    Observable<Model> observe(RxBleConnection connection);
}
