/*
 * Mode the codec builds for the red byte; toString prints only the persistence flag.
 */
package ru.gardavex.ble.s6.model.status.mode;

public class ModeRed extends ModeAbstract {
    public ModeRed(byte value, boolean persistable) {
        super(value, persistable);
    }

    @Override
    public String toString() {
        return "ModeRed{" +
                "persistable=" + persistable +
                '}';
    }
}
