/*
 * Declares the authorization entry point: start returns an Observable that yields a connection to
 * the given BLE device.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import rx.Observable;

/**
 * Точка входа в модуль авторизации.
 */
public interface AuthManager {

    Observable<RxBleConnection> start(RxBleDevice rxBleDevice);

}
