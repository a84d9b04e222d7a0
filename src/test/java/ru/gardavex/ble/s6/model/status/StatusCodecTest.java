/*
 * Decodes hand-built frames with StatusCodec and checks the class and fields of what comes back.
 * An unknown first byte gives null. Null input, a mode frame one byte short, or one with 5 in its
 * second byte throws DecodingException. A CurState or Telemetry frame cut short decodes with its
 * missing fields null.
 */
package ru.gardavex.ble.s6.model.status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.gardavex.ble.s6.exception.DecodingException;
import ru.gardavex.ble.s6.model.status.curstate.CurState;
import ru.gardavex.ble.s6.model.status.mode.ModeGreen;
import ru.gardavex.ble.s6.model.status.mode.ModeGrey;
import ru.gardavex.ble.s6.model.status.mode.ModeRed;
import ru.gardavex.ble.s6.model.status.mode.ModeYellow;
import ru.gardavex.ble.s6.model.status.telemetry.Telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatusCodecTest {

    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        return data;
    }

    @Test
    public void modeFramesDecodeToTheirMode() {
        // The third byte picks the mode: 1, 2, 3 and 7 give green, red, yellow and grey.
        assertEquals(ModeGreen.class, StatusCodec.decode(bytes(0xF0, 0, 1, 1)).getClass());
        assertEquals(ModeRed.class, StatusCodec.decode(bytes(0xF0, 0, 2, 0)).getClass());
        assertEquals(ModeYellow.class, StatusCodec.decode(bytes(0xF0, 0, 3, 0)).getClass());
        assertEquals(ModeGrey.class, StatusCodec.decode(bytes(0xF0, 0, 7, 0)).getClass());
        // Green with 1 in the last byte is persistable; red with 2 is not.
        assertTrue(((ModeGreen) StatusCodec.decode(bytes(0xF0, 0, 1, 1))).isPersistable());
        assertFalse(((ModeRed) StatusCodec.decode(bytes(0xF0, 0, 2, 2))).isPersistable());
    }

    @Test
    public void framesItDoesNotKnowAreRejected() {
        assertNull(StatusCodec.decode(bytes(0x42, 0, 1, 1)));
        assertThrows(() -> StatusCodec.decode(null));
        assertThrows(() -> StatusCodec.decode(bytes(0xF0, 0, 1)));
        assertThrows(() -> StatusCodec.decode(bytes(0xF0, 5, 1, 0)));
    }

    @Test
    public void curStateFrameDecodesEachField() {
        // type, sensors, perim, flags (3 bytes), guard, engine, webasto, broken sensors, broken perim
        CurState state = (CurState) StatusCodec.decode(
                bytes(0x20, 0b0000_0100, 0b0000_0010, 0x01, 0x00, 0x01, 4, 2, 1, 0b0000_0001, 0));
        // Read from the asserts: 0b100 in the sensors byte is tilt, not shock low; 0b10 in perim
        // is doors; bit 0 of the broken sensors byte is shock low.
        assertTrue(state.getSensors().isTilt());
        assertFalse(state.getSensors().isShockLow());
        assertTrue(state.getPerim().isDoors());
        assertTrue(state.getFlag().isEngRunning());
        assertEquals(Byte.valueOf((byte) 4), state.getGuardState());
        assertEquals(Byte.valueOf((byte) 2), state.getEngineState());
        assertEquals(Byte.valueOf((byte) 1), state.getWebastoState());
        assertTrue(state.getBrokenSensors().isShockLow());
        // a short frame leaves the missing fields null
        CurState partial = (CurState) StatusCodec.decode(bytes(0x20, 0, 0));
        assertNull(partial.getFlag());
        assertNull(partial.getGuardState());
    }

    @Test
    public void telemetryFrameDecodesLittleEndianFields() {
        // Bytes 6-7, 0xFF 0xFF, read unsigned give rpm 65535; 0x10 0x27 low byte first is 0x2710,
        // a balance of 10000.
        Telemetry telemetry = (Telemetry) StatusCodec.decode(
                bytes(0x21, 90, 30, 125, 3, 1, 0xFF, 0xFF, 0x10, 0x27, 0, 0));
        assertEquals(Byte.valueOf((byte) 90), telemetry.getTempEng());
        assertEquals(Byte.valueOf((byte) 125), telemetry.getVbat());
        assertEquals(Integer.valueOf(65535), telemetry.getRpm());
        assertEquals(Integer.valueOf(10000), telemetry.getBalance());
        // The frame ends one byte into rpm, so rpm is null rather than half read.
        assertNull(((Telemetry) StatusCodec.decode(bytes(0x21, 90, 30, 125, 3, 1, 0x10))).getRpm());
    }

    /**
     * Only DecodingException passes; a normal return fails, and any other exception escapes and
     * fails the test.
     */
    private static void assertThrows(Runnable runnable) {
        try {
            runnable.run();
        } catch (DecodingException expected) {
            return;
        }
        throw new AssertionError("DecodingException expected");
    }
}
