/*
 * An exception type with no state of its own; each of its three constructors only forwards a
 * message or cause to BleException.
 */
package ru.gardavex.ble.s6.exception;

import com.polidea.rxandroidble.exceptions.BleException;

public class BleHidException extends BleException {

    public BleHidException() {
        super();
    }

    public BleHidException(String detailMessage) {
        super(detailMessage);
    }

    public BleHidException(Throwable cause) {
        super(cause);
    }

}
