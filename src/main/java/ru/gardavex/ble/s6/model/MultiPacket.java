/*
 * Holds a header DataPacket and a payload DataPacket as two separate parts, as AppId builds them;
 * neither is checked for null.
 */
package ru.gardavex.ble.s6.model;

public class MultiPacket {

    private final DataPacket header;
    private final DataPacket payload;

    public MultiPacket(DataPacket header, DataPacket payload) {
        this.header = header;
        this.payload = payload;
    }

    public DataPacket getHeader() {
        return header;
    }

    public DataPacket getPayload() {
        return payload;
    }

}
