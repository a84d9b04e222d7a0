/*
 * Picks the decoder for a raw status packet by its first byte and returns the decoded Status. When
 * the type is unknown it logs and returns null instead.
 */
package ru.gardavex.ble.s6.model.status;

import ru.gardavex.ble.s6.exception.DecodingException;
import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.Packet;
import ru.gardavex.ble.s6.model.status.curstate.CurStateCodec;
import ru.gardavex.ble.s6.model.status.mode.ModeCodec;
import ru.gardavex.ble.s6.model.status.telemetry.TelemetryCodec;
import ru.gardavex.log.SLog;

public class StatusCodec {

    private static final String TAG = StatusCodec.class.getSimpleName();

    private static final int IDX_TYPE = 0;

    /**
     * A null array throws DecodingException, whereas an unknown type only logs and returns null,
     * so callers must handle both outcomes. This package's Status and cmd.Status share a name,
     * hence the fully qualified references below.
     */
    public static Status decode(byte[] data) {
        SLog.v(TAG, "[decode] data: %s", data);

        if (data == null) {
            throw new DecodingException("Status packet must not be null");
        }

        final DataPacket dataPacket = new DataPacket(data);
        final byte type = dataPacket.getByte(IDX_TYPE);

        // 0xF0: mode packet
        if (type == Packet.Status.PacketType.DIAG_PACKAGE_BLE_MODE) {
            return ModeCodec.decode(dataPacket);
        } else if (type == ru.gardavex.ble.s6.model.cmd.Status.DIAG_PACKAGE_BLE_CUR_STATE) {
            return CurStateCodec.decode(dataPacket);
        } else if (type == ru.gardavex.ble.s6.model.cmd.Status.DIAG_PACKAGE_BLE_TELEMETRY) {
            return TelemetryCodec.decode(dataPacket);
        } else {
            SLog.e(TAG, "[decode] Unexpected packet type: 0x%X", dataPacket.getByte(IDX_TYPE));
            return null;
        }


    }
}
