package ru.gardavex.ble.s6.state;

/**
 * Looking for the device.
 */
public class StateSearch extends State {

    public StateSearch(String address) {
        super(address);
    }
}
