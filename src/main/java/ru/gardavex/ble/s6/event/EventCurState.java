/*
 * Carries one device's current state together with its MAC address as an immutable value. Both
 * fields are final and set only in the constructor, and they are read through getters or a
 * toString used for logging.
 */
package ru.gardavex.ble.s6.event;

import ru.gardavex.ble.s6.model.status.curstate.CurState;

public class EventCurState implements Event {

    /**
     * MAC адрес устройства
     */
    private final String address;

    /**
     * Текущее состояние
     */
    private final CurState curState;

    /**
     * Neither argument is checked, so a null address or state is stored as given and printed as
     * null by toString.
     */
    public EventCurState(String address, CurState curState) {
        this.address = address;
        this.curState = curState;
    }

    @Override
    public String toString() {
        return "EventCurState{" +
            "address='" + address + '\'' +
            ", curState=" + curState +
            '}';
    }

    @Override
    public String getAddress() {
        return address;
    }

    public CurState getCurState() {
        return curState;
    }
}
