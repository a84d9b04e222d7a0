/*
 * Holds an address with the state it moved to and the one it left; equals and hashCode both use
 * all three fields.
 */
package ru.gardavex.sdk.ble.model;

/**
 * A connection state change of one device. Compared by value, so repeated broadcasts of the same
 * change can be dropped.
 */
public class ConnectionStateChanged {
    private final String address;
    private final ConnectionState state;
    private final ConnectionState prevState;

    public ConnectionStateChanged(String address, ConnectionState state, ConnectionState prevState) {
        this.address = address;
        this.state = state;
        this.prevState = prevState;
    }

    public String getAddress() {
        return address;
    }

    public ConnectionState getState() {
        return state;
    }

    public ConnectionState getPrevState() {
        return prevState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectionStateChanged)) return false;
        ConnectionStateChanged that = (ConnectionStateChanged) o;
        // A null address equals only a null address; enum states compare by identity, and null
        // states match each other.
        return (address != null ? address.equals(that.address) : that.address == null)
                && state == that.state
                && prevState == that.prevState;
    }

    @Override
    public int hashCode() {
        // Same three fields as equals, folded with 31, so equal changes hash alike; each null
        // field adds 0, so an all-null change hashes to 0.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return 31 * result + (prevState != null ? prevState.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ConnectionStateChanged{address='" + address + "', state=" + state
                + ", prevState=" + prevState + '}';
    }
}
