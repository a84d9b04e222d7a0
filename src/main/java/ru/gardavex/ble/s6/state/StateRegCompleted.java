package ru.gardavex.ble.s6.state;

/**
 * Registration succeeded.
 */
public class StateRegCompleted extends State {

    public StateRegCompleted(String address) {
        super(address);
    }
}
