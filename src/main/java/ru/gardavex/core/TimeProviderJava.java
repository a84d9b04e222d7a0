/*
 * Wall-clock milliseconds since the Unix epoch, which can jump if the device time is changed.
 */
package ru.gardavex.core;

public class TimeProviderJava implements TimeProvider {
    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
