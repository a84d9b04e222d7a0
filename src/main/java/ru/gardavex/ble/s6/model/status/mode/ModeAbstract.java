/*
 * Shared base for the mode classes, holding the raw mode byte and persistence flag that the codec
 * passes in; subclasses differ only in type and text form.
 */
package ru.gardavex.ble.s6.model.status.mode;

public abstract class ModeAbstract implements Mode {
    protected final byte value;
    protected final boolean persistable;

    ModeAbstract(byte value, boolean persistable) {
        this.value = value;
        this.persistable = persistable;
    }

    /**
     * Matches on concrete class and mode byte only; persistence is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ModeAbstract that = (ModeAbstract) o;

        return value == that.value;

    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public byte getValue() {
        return value;
    }

    @Override
    public boolean isPersistable() {
        return persistable;
    }
}
