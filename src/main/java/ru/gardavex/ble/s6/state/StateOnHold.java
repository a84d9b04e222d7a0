package ru.gardavex.ble.s6.state;

/**
 * Waiting until Bluetooth and permissions allow a scan; the address may be null.
 */
public class StateOnHold extends State {

    public StateOnHold(String address) {
        super(address);
    }
}
