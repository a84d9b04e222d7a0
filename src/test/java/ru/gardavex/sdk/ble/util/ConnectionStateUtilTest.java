/*
 * Checks that ConnectionStateUtil maps both profile and adapter state codes 0 to 3 to
 * DISCONNECTED, CONNECTING, CONNECTED and DISCONNECTING, and codes outside that range, such as -1
 * and 4, to UNKNOWN.
 */
package ru.gardavex.sdk.ble.util;

import org.junit.Test;

import ru.gardavex.sdk.ble.model.ConnectionState;

import static org.junit.Assert.assertEquals;

public class ConnectionStateUtilTest {

    @Test
    public void platformStatesMapInOrderAndTheRestIsUnknown() {
        ConnectionState[] expected = {ConnectionState.DISCONNECTED, ConnectionState.CONNECTING,
                ConnectionState.CONNECTED, ConnectionState.DISCONNECTING};
        // The index is the platform code: BluetoothProfile defines DISCONNECTED 0, CONNECTING 1,
        // CONNECTED 2, DISCONNECTING 3.
        for (int state = 0; state < expected.length; state++) {
            assertEquals(expected[state], ConnectionStateUtil.fromProfileState(state));
            assertEquals(expected[state], ConnectionStateUtil.fromAdapterState(state));
        }
        assertEquals(ConnectionState.UNKNOWN, ConnectionStateUtil.fromProfileState(-1));
        assertEquals(ConnectionState.UNKNOWN, ConnectionStateUtil.fromAdapterState(4));
    }
}
