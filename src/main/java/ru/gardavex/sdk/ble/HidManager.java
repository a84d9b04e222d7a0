/*
 * Declares the reactive API for a BLE device's HID profile. It covers current-state reads, change
 * updates, an HID check, and connect and disconnect requests, each returned as an Observable; TAG
 * is the shared log tag.
 */
package ru.gardavex.sdk.ble;

import com.polidea.rxandroidble.RxBleDevice;

import ru.gardavex.sdk.ble.model.ConnectionState;
import ru.gardavex.sdk.ble.model.ConnectionStateChanged;

import rx.Observable;

public interface HidManager {

    String TAG = "HidManager";

    Observable<ConnectionStateChanged> observeConnectionState(RxBleDevice device);

    /**
     * Подключение HID-профиля после задержки в миллисекундах.
     */
    Observable<Boolean> connectHidProfile(RxBleDevice device, long delayMillis);

    Observable<Boolean> isHid(RxBleDevice device);

    Observable<Boolean> connectHidProfile(RxBleDevice device);

    Observable<Boolean> disconnectHidProfile(RxBleDevice device);

    /**
     * Получение состояния HID
     *
     * @param device устройство
     * @return состояние
     */
    Observable<ConnectionState> getHidConnectionState(RxBleDevice device);
}
