/*
 * Holds a telemetry reading tagged with the MAC address of the device it came from. Both fields
 * are final, so the event itself never changes after it is created.
 */
package ru.gardavex.ble.s6.event;

import ru.gardavex.ble.s6.model.status.telemetry.Telemetry;

public class EventTelemetry implements Event {

    /**
     * MAC адрес устройства
     */
    private final String address;

    /**
     * Телеметрия
     */
    private final Telemetry telemetry;

    public EventTelemetry(String address, Telemetry telemetry) {
        this.address = address;
        this.telemetry = telemetry;
    }

    @Override
    public String toString() {
        return "EventTelemetry{" +
            "address='" + address + '\'' +
            ", telemetry=" + telemetry +
            '}';
    }

    @Override
    public String getAddress() {
        return address;
    }

    /**
     * Returns the reference passed to the constructor without copying it.
     */
    public Telemetry getTelemetry() {
        return telemetry;
    }
}
