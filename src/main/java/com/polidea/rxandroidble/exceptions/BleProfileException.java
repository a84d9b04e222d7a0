/*
 * Plain BleException subtype whose constructors pass no argument, a detail message or a cause
 * straight to BleException, adding no fields.
 */
package com.polidea.rxandroidble.exceptions;

@SuppressWarnings("WeakerAccess")
public class BleProfileException extends BleException {
    public BleProfileException() {
        super();
    }

    public BleProfileException(String detailMessage) {
        super(detailMessage);
    }

    public BleProfileException(Throwable throwable) {
        super(throwable);
    }
}
