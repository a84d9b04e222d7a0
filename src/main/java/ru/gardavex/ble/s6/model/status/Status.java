/*
 * Common type returned by StatusCodec.decode for mode, current-state and telemetry packets.
 */
package ru.gardavex.ble.s6.model.status;

import ru.gardavex.ble.s6.model.Model;

public interface Status
		extends Model
{
}
