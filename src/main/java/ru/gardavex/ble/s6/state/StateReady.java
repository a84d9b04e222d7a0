package ru.gardavex.ble.s6.state;

/**
 * Logged in; commands can be sent.
 */
public class StateReady extends State {

    public StateReady(String address) {
        super(address);
    }
}
