/*
 * Subtype of BondException that adds no state; each constructor forwards nothing, its message or
 * its cause unchanged to the superclass.
 */
package com.polidea.rxandroidble.exceptions;

public class AlreadyBondedException extends BondException {

    public AlreadyBondedException() {
        super();
    }

    public AlreadyBondedException(String detailMessage) {
        super(detailMessage);
    }

    public AlreadyBondedException(Throwable throwable) {
        super(throwable);
    }
}
