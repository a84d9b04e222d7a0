/*
 * A BleException subtype with no extra state, whose three constructors pass on nothing, a message
 * or a cause.
 */
package com.polidea.rxandroidble.exceptions;

public class BleFetchException extends BleException {
    public BleFetchException() {
        super();
    }

    public BleFetchException(String detailMessage) {
        super(detailMessage);
    }

    public BleFetchException(Throwable throwable) {
        super(throwable);
    }
}
