/*
 * Contract for a decoded mode status: its raw byte and persistence flag.
 */
package ru.gardavex.ble.s6.model.status.mode;

import ru.gardavex.ble.s6.model.status.Status;

public interface Mode extends Status {
    byte getValue();

    boolean isPersistable();
}
