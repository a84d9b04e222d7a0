/*
 * Mode built by the codec for the yellow byte; toString shows persistence, not the byte.
 */
package ru.gardavex.ble.s6.model.status.mode;

public class ModeYellow extends ModeAbstract {
    public ModeYellow(byte value, boolean persistable) {
        super(value, persistable);
    }

    @Override public String toString() {
        return "ModeYellow{" +
                "persistable=" + persistable +
                '}';
    }
}
