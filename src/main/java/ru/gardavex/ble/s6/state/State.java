package ru.gardavex.ble.s6.state;

/**
 * State of the link to one device. States compare by class and address, so setting a state equal
 * to the current one is a no-op for the holders.
 */
public abstract class State {

    private final String address;

    State(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        State that = (State) o;
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public int hashCode() {
        return 31 * getClass().hashCode() + (address != null ? address.hashCode() : 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + address + '}';
    }
}
