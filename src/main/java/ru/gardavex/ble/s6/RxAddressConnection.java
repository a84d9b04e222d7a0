/*
 * Holds a device address together with its RxBleConnection. Both fields are final and set once in
 * the constructor, and toString prints both for logging.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;

class RxAddressConnection {
    private final String address;
    private final RxBleConnection rxBleConnection;

    RxAddressConnection(String address, RxBleConnection rxBleConnection) {
        this.address = address;
        this.rxBleConnection = rxBleConnection;
    }

    @Override
    public String toString() {
        return "RxAddressConnection{" +
                "address='" + address + '\'' +
                ", rxBleConnection=" + rxBleConnection +
                '}';
    }

    public String getAddress() {
        return address;
    }

    public RxBleConnection getRxBleConnection() {
        return rxBleConnection;
    }
}
