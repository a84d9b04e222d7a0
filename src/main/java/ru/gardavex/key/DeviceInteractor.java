/*
 * Declares the device operations the presenter relies on: reactive reads and writes of the
 * selected device, the HID flag and the connection-recovery setting; state and mode streams; and
 * fire-and-forget commands for lifecycle, button timing and arming.
 */
package ru.gardavex.key;

import java.util.Map;

import ru.gardavex.ble.s6.event.EventMode;
import ru.gardavex.ble.s6.state.State;

import rx.Observable;

public interface DeviceInteractor {

    String TAG = "DeviceInteractor";

    Observable<Boolean> setConnectionRecoveryEnabled(boolean enabled);

    Observable<Boolean> isConnectionRecoveryEnabled();

    Observable<String> observeSelected();

    Observable<Boolean> observeHid();

    Observable<State> observeState();

    Observable<EventMode> observeMode();

    Observable<Boolean> setSelected(String address, boolean hid);

    Observable<Map.Entry<String, Boolean>> getSelected();

    void start();

    void stop();

    void clear();

    void sendBtnDown();

    void sendBtnHold(long timeDelta);

    void sendBtnUp(long timeDelta);

    void arm();

    void disarm();
}
