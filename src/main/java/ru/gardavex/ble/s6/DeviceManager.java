/*
 * Declares device control: a state stream, start and stop by address, status requests, button
 * down, up and hold with durations, and setting and observing the mode. Single-byte commands each
 * return a Result stream.
 */
package ru.gardavex.ble.s6;

import ru.gardavex.ble.s6.event.EventMode;
import ru.gardavex.ble.s6.model.cmd.Result;
import ru.gardavex.ble.s6.model.status.mode.Mode;
import ru.gardavex.ble.s6.state.State;

import rx.Observable;

public interface DeviceManager {

    String TAG = "DeviceManager";

    Observable<State> observeState();

    void start(String address);
    void stop();
    
    void requestStatus();
    
    void sendBtnDown();

    void sendBtnUp(int duration);

    void sendBtnHold(int duration);

    void sendMode(Mode mode);

    Observable<EventMode> observeMode();

    Observable<Result> performCmd(byte command);
}
