/*
 * Checked exception offering the four standard Exception constructors with no added state or
 * behaviour, so callers must catch or declare it.
 */
package ru.gardavex.key.reporter;

public class NonFatalException extends Exception {

    public NonFatalException() {
        super();
    }

    public NonFatalException(String message) {
        super(message);
    }

    public NonFatalException(String message, Throwable cause) {
        super(message, cause);
    }

    public NonFatalException(Throwable cause) {
        super(cause);
    }
}
