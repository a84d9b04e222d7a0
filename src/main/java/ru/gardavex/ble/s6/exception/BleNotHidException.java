/*
 * An exception type with no state of its own; each of its three constructors only forwards a
 * message or cause to BleException.
 */
package ru.gardavex.ble.s6.exception;

import com.polidea.rxandroidble.exceptions.BleException;

public class BleNotHidException extends BleException {

    public BleNotHidException() {
        super();
    }

    public BleNotHidException(String detailMessage) {
        super(detailMessage);
    }

    public BleNotHidException(Throwable cause) {
        super(cause);
    }

}
