/*
 * Forwards RxAndroidBle log lines unchanged to SLog.println, so the active SLog implementation
 * filters and prints them.
 */
package ru.gardavex.key.logger;

import com.polidea.rxandroidble.internal.RxBleLog;

import ru.gardavex.log.SLog;

public class RxBleLogger implements RxBleLog.Logger {

    @Override
    public void log(int level, String tag, String message) {
        SLog.println(level, tag, message);
    }
}
