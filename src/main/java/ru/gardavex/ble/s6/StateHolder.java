/*
 * Contract for setting the current State and observing it as a stream.
 */
package ru.gardavex.ble.s6;

import ru.gardavex.ble.s6.state.State;

import rx.Observable;

public interface StateHolder {
    String TAG = "StateHolder";

    void setState(State state);

    Observable<State> observeState();
}
