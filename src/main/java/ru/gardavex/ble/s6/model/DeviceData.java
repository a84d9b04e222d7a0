/*
 * Immutable pair of a device Type and Mode that compares by value: equals matches both fields with
 * ==, and hashCode combines them as 31 * hash(type) + hash(mode), counting null as 0, so null
 * fields are allowed and equal objects share a hash.
 */
package ru.gardavex.ble.s6.model;

public class DeviceData {

    private final Type type;
    private final Mode mode;

    public DeviceData(final Type type, final Mode mode) {
        this.type = type;
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "Device{" +
                "type=" + type +
                ", mode=" + mode +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceData)) return false;

        DeviceData that = (DeviceData) o;

        if (type != that.type) return false;
        return mode == that.mode;
    }

    @Override
    public int hashCode() {
        int result = (type != null ? type.hashCode() : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        return result;
    }

    public Type getType() {
        return type;
    }

    public Mode getMode() {
        return mode;
    }

}
