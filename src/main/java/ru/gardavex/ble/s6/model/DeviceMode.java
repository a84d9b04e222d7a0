/*
 * Pairs a device address with a Status and passes through two of its answers, persistable and
 * mode; a null status makes both throw NullPointerException, and toString labels it DeviceStatus.
 */
package ru.gardavex.ble.s6.model;

public class DeviceMode {

    private final String address;
    private final Status status;

    public DeviceMode(final String address, final Status status) {
        this.address = address;
        this.status = status;
    }

    @Override
    public String toString() {
        return "DeviceStatus{" +
                "address='" + address + '\'' +
                ", status=" + status +
                '}';
    }

    public String getAddress() {
        return address;
    }

    public boolean persistable() {
        return status.persistable();
    }

    public Mode getMode() {
        return status.getMode();
    }

}
