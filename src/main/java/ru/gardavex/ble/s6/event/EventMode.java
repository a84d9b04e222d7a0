/*
 * Pairs a device MAC address with its complex mode in an immutable event; both values are fixed at
 * construction.
 */
package ru.gardavex.ble.s6.event;

import ru.gardavex.ble.s6.model.status.mode.Mode;

public class EventMode implements Event {

    /**
     * MAC адрес устройства
     */
    private final String address;

    /**
     * Комплексный режим
     */
    private final Mode mode;

    public EventMode(String address, Mode mode) {
        this.address = address;
        this.mode = mode;
    }

    @Override
    public String toString() {
        // Produces EventMode{address='…', mode=…}, with the mode shown by its own toString and a
        // null shown as null.
        return "EventMode{" +
            "address='" + address + '\'' +
            ", mode=" + mode +
            '}';
    }

    @Override
    public String getAddress() {
        return address;
    }

    public Mode getMode() {
        return mode;
    }
}
