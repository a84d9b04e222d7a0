/*
 * Receives throwables that SLog.report forwards once a reporter has been set.
 */
package ru.gardavex.log;

public interface Reporter {

    void report(Throwable exception);
}
