/*
 * A command exception with no state of its own; its constructors only forward a message or cause
 * to BleCmdException.
 */
package ru.gardavex.ble.s6.exception.cmd;

public class BleCmdUnexpectedException extends BleCmdException {

    public BleCmdUnexpectedException() {
        super();
    }

    public BleCmdUnexpectedException(String detailMessage) {
        super(detailMessage);
    }

    public BleCmdUnexpectedException(Throwable cause) {
        super(cause);
    }

}
