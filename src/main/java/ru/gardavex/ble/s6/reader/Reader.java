package ru.gardavex.ble.s6.reader;

import ru.gardavex.ble.s6.model.DataPacket;

/**
 * Collects the chunks a characteristic indicates into whole frames.
 */
public interface Reader {

    /**
     * @param bytes the next indicated value
     * @return the frame completed by these bytes, or null while it is not complete yet
     */
    DataPacket read(byte[] bytes);
}
