/*
 * Milliseconds since boot, including deep sleep, from a clock that user changes to the time of day
 * do not affect; good for measuring intervals.
 */
package ru.gardavex.core;

import android.os.SystemClock;

public class TimeProviderAndroid implements TimeProvider {
    @Override
    public long now() {
        return SystemClock.elapsedRealtime();
    }
}
