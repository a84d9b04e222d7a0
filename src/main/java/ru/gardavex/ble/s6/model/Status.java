/*
 * Immutable pair of a Mode and a persistable flag, compared by value: equals and hashCode both use
 * exactly these two fields.
 */
package ru.gardavex.ble.s6.model;

public class Status implements Model {
    private final boolean persistable;
    private final Mode mode;

    public Status(Mode mode, boolean persistable) {
        this.mode = mode;
        this.persistable = persistable;
    }

    public boolean persistable() {
        return persistable;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Status)) return false;

        Status status = (Status) o;

        if (persistable != status.persistable) return false;
        // Mode is compared by reference, so equal Status values need the same Mode instance.
        return mode == status.mode;

    }

    @Override
    public int hashCode() {
        int result = mode != null ? mode.hashCode() : 0;
        // For a null mode with persistable true the hash is 31 * 0 + 1 = 1.
        result = 31 * result + (persistable ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Status{" +
                "mode=" + getMode() +
                ", persistable=" + persistable() +
                '}';
    }
}
