/*
 * An exception type with no state of its own; each of its three constructors only passes an
 * optional message or cause up to BleException.
 */
package ru.gardavex.ble.s6.exception;

import com.polidea.rxandroidble.exceptions.BleException;

public class BleUnpairedException extends BleException {

    public BleUnpairedException() {
        super();
    }

    public BleUnpairedException(String detailMessage) {
        super(detailMessage);
    }

    public BleUnpairedException(Throwable cause) {
        super(cause);
    }

}
