/*
 * Generic contract that turns a raw DataPacket into one Model subtype.
 */
package ru.gardavex.ble.s6.decoder;

import ru.gardavex.ble.s6.model.DataPacket;
import ru.gardavex.ble.s6.model.Model;

public interface Decoder<T extends Model> {

    String TAG = "Decoder";

    T decode(DataPacket packet);
}
