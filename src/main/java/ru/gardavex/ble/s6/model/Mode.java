/*
 * Four modes, each with a byte code; find maps the Packet.Status.Mode codes 1, 2 and 3 to GREEN,
 * RED and YELLOW.
 */
package ru.gardavex.ble.s6.model;

import ru.gardavex.log.SLog;

public enum Mode {

    GREEN((byte) 1),
    RED((byte) 2),
    YELLOW((byte) 3),
    GREY((byte) 0);

    private final byte value;

    Mode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public static Mode find(byte mode) {
        switch (mode) {
            case Packet.Status.Mode.GREEN:
                return GREEN;
            case Packet.Status.Mode.RED:
                return RED;
            case Packet.Status.Mode.YELLOW:
                return YELLOW;
            default:
                // Any other byte, 0 included, is logged as illegal yet still returns GREY rather
                // than null.
                SLog.e("Status", "Illegal mode: %s", mode);
                return GREY;
        }
    }

}
