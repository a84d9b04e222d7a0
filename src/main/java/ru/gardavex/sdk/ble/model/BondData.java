/*
 * Immutable pair of a device address and its new BondState, with a toString for logs; it has no
 * equals, so two instances compare by identity.
 */
package ru.gardavex.sdk.ble.model;

/**
 * A bond state change of one device.
 */
public class BondData {
    private final String address;
    private final BondState state;

    public BondData(String address, BondState state) {
        this.address = address;
        this.state = state;
    }

    public String getAddress() {
        return address;
    }

    public BondState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "BondData{address='" + address + "', state=" + state + '}';
    }
}
