/*
 * A command exception with no state of its own; its constructors only forward a message or cause
 * to BleCmdException.
 */
package ru.gardavex.ble.s6.exception.cmd;

public class BleCmdWrongResponseLenException extends BleCmdException {

    public BleCmdWrongResponseLenException() {
        super();
    }

    public BleCmdWrongResponseLenException(String detailMessage) {
        super(detailMessage);
    }

    public BleCmdWrongResponseLenException(Throwable cause) {
        super(cause);
    }

}
