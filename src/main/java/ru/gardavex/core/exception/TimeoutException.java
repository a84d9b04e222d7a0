package ru.gardavex.core.exception;

import java.util.concurrent.TimeUnit;

/**
 * A wait that ran out; carries its length, so the same object sets the timeout and reports it.
 */
public class TimeoutException extends java.util.concurrent.TimeoutException {

    private final long timeout;
    private final TimeUnit timeUnit;

    public TimeoutException(String tag, long timeout, TimeUnit unit) {
        super(tag + ": no response in " + timeout + " " + unit);
        this.timeout = timeout;
        this.timeUnit = unit;
    }

    public long getTimeout() {
        return timeout;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}
