package ru.gardavex.ble.s6.state;

/**
 * The device lost its bond with the phone.
 */
public class StateUnpaired extends State {

    public StateUnpaired(String address) {
        super(address);
    }
}
