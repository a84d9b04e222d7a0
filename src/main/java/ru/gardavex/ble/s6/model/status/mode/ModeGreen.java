/*
 * Mode the codec builds for the green byte; toString prints persistence but not the raw byte.
 */
package ru.gardavex.ble.s6.model.status.mode;

public class ModeGreen extends ModeAbstract {
    public ModeGreen(byte value, boolean persistable) {
        super(value, persistable);
    }

    @Override public String toString() {
        return "ModeGreen{" +
                "persistable=" + persistable +
                '}';
    }
}
