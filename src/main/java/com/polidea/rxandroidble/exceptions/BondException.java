/*
 * Base of AlreadyBondedException that extends BleException and forwards empty, message or cause
 * constructors without adding state.
 */
package com.polidea.rxandroidble.exceptions;

public class BondException extends BleException {

    public BondException() {
        super();
    }

    public BondException(String detailMessage) {
        super(detailMessage);
    }

    public BondException(Throwable throwable) {
        super(throwable);
    }
}
