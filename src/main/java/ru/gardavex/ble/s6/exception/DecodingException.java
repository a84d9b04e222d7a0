/*
 * An unchecked exception with no state of its own; each constructor forwards to the matching
 * RuntimeException constructor, and the four-argument form can turn off suppression and a writable
 * stack trace.
 */
package ru.gardavex.ble.s6.exception;

public class DecodingException extends RuntimeException {

    public DecodingException() {
        super();
    }

    public DecodingException(String message) {
        super(message);
    }

    public DecodingException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecodingException(Throwable cause) {
        super(cause);
    }

    public DecodingException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
