/*
 * Immutable record of a command code, a success flag and an event code. toString masks both codes
 * with 0xFF so negative bytes print unsigned; for example an event of -126 prints as 130.
 */
package ru.gardavex.ble.s6.model.cmd;

public class Result {
    private final byte cmd;
    private final boolean success;
    private final byte event;

    public Result(byte cmd, boolean success, byte event) {
        this.cmd = cmd;
        this.success = success;
        this.event = event;
    }

    @Override
    public String toString() {
        return "Result{" +
                "cmd=" + (cmd & 0xFF) +
                ", success=" + success +
                ", event=" + (event & 0xFF) +
                '}';
    }

    public byte getCmd() {
        return cmd;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte getEvent() {
        return event;
    }
}
