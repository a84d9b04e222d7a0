/*
 * Fallback mode the codec builds for any unrecognised byte; toString hides which byte it was.
 */
package ru.gardavex.ble.s6.model.status.mode;

public class ModeGrey extends ModeAbstract {
    public ModeGrey(byte value, boolean persistable) {
        super(value, persistable);
    }

    @Override public String toString() {
        return "ModeGrey{" +
                "persistable=" + persistable +
                '}';
    }
}
