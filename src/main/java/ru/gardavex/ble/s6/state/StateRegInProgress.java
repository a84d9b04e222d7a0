package ru.gardavex.ble.s6.state;

/**
 * Registration with the device is running.
 */
public class StateRegInProgress extends State {

    public StateRegInProgress(String address) {
        super(address);
    }
}
