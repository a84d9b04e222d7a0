package ru.gardavex.ble.s6.state;

/**
 * Connected; logging in.
 */
public class StateLogin extends State {

    public StateLogin(String address) {
        super(address);
    }
}
