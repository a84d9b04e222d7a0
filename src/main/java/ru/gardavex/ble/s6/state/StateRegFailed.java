package ru.gardavex.ble.s6.state;

/**
 * Registration failed.
 */
public class StateRegFailed extends State {

    public StateRegFailed(String address) {
        super(address);
    }
}
