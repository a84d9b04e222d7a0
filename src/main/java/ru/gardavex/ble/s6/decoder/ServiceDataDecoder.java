/*
 * Dispatches a service packet to the first model type whose isInstance check accepts it. The types
 * are tried in the order AppIdAck, RegAck, Serial. If none matches, it throws
 * IllegalArgumentException.
 */
package ru.gardavex.ble.s6.decoder;

import ru.gardavex.ble.s6.model.AppIdAck;
import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.Model;
import ru.gardavex.ble.s6.model.RegAck;
import ru.gardavex.ble.s6.model.Serial;
import ru.gardavex.log.SLog;

public class ServiceDataDecoder implements Decoder<Model> {

    @Override
    public Model decode(DataPacket packet) {
        SLog.w(TAG, "[decode] incoming: %s", packet);
        if (AppIdAck.isInstance(packet)) {
            SLog.w(TAG, "[decode] app_id_confirm");
            return AppIdAck.valueOf(packet);
        } else if (RegAck.isInstance(packet)) {
            SLog.w(TAG, "[decode] reg_completed_confirm");
            return RegAck.valueOf(packet);
        } else if (Serial.isInstance(packet)) {
            // Logs the little-endian short at offset 2, labelled as the serial length, before
            // parsing.
            SLog.w(TAG, "[decode] serial_len: %s", packet.getShortLE(2));
            return Serial.valueOf(packet);
        }
        throw new IllegalArgumentException("Unable to decode: " + packet);
    }
}
