/*
 * Abstract base for command failures, so one catch covers BleCmdFailedException,
 * BleCmdUnexpectedException and BleCmdWrongResponseLenException; its constructors forward to
 * BleException.
 */
package ru.gardavex.ble.s6.exception.cmd;

import com.polidea.rxandroidble.exceptions.BleException;

public abstract class BleCmdException extends BleException {

    public BleCmdException() {
        super();
    }

    public BleCmdException(String detailMessage) {
        super(detailMessage);
    }

    public BleCmdException(Throwable cause) {
        super(cause);
    }

}
