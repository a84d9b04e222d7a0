/*
 * Covers the search screen's start-up and list handling against StandInKey. The first test walks
 * the sequence in order: Bluetooth permissions, the request to enable Bluetooth, location, a
 * failed search while the adapter is off, and then a result once Bluetooth is turned on. The
 * second test checks that a row tapped just as the list is replaced opens nothing.
 */
package ru.gardavex.key;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import ru.gardavex.sdk.ble.model.BondState;
import stubs.key.StandInKey;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Grants what the screen asked for last and hands the result back as Android does. */
    private static void grantLastRequest(SearchActivity search, String... expected) {
        // The requested permissions must equal the expected ones, in the same order, or the test
        // fails here.
        PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        assertArrayEquals(expected, request.requestedPermissions);
        // Granting in the shadow application makes later permission checks pass, not only the
        // result callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per expected permission, so the arrays have the matching lengths
        // that Android hands to onRequestPermissionsResult.
        int[] granted = new int[expected.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    @Test
    public void asksForBluetoothThenLocationAndSearchesOnceBluetoothIsTurnedOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off, so the screen has to ask for Bluetooth to be enabled.
        shadowOf(adapter).setEnabled(false);
        StandInKey key = new StandInKey(SupportKeyTest.ADDRESS, "Key 1", "SN0042").on();
        try {
            StartScreenActivity start = (StartScreenActivity) StartScreenActivityTest.startScreen();
            start.onSearchClick();
            SearchActivity search = (SearchActivity) AppStartTest.next(start);

            grantLastRequest(search, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
            // The enable request is started for a result; its intent is kept so the result can be
            // handed back later.
            Intent request = shadowOf(search).getNextStartedActivityForResult().intent;
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
            grantLastRequest(search, Manifest.permission.ACCESS_COARSE_LOCATION);
            // the search fails at once: Bluetooth is off
            String failed = search.getString(R.string.search_failed, "");
            // String.valueOf turns a missing toast into the text null instead of failing with a
            // NullPointerException.
            SupportKeyTest.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed), 5_000);

            // the user turns Bluetooth on in the system's request and comes back
            shadowOf(adapter).setEnabled(true);
            // Returns RESULT_OK for the enable request, after which the list must show the one
            // StandInKey within 5 s.
            shadowOf(search).receiveResult(request, Activity.RESULT_OK, null);
            RecyclerView list = search.findViewById(R.id.scan_results);
            SupportKeyTest.waitFor(() -> list.getAdapter().getItemCount() == 1, 5_000);
            TextView info = search.findViewById(R.id.info_search_text);
            assertEquals(search.getString(R.string.search_in_progress), info.getText().toString());
        } finally {
            // The key is closed even when an assertion fails, so it does not outlive the test.
            key.close();
        }
    }

    @Test
    public void rowTappedWhileANewKeyRefreshesTheListOpensNothing() throws Exception {
        SupportKeyTest.bluetoothOn(RuntimeEnvironment.getApplication());
        StandInKey key = new StandInKey(SupportKeyTest.ADDRESS, "Key 1", "SN0042").on();
        try {
            RecyclerView list = SupportKeyTest.openSearch();
            // The row is taken before the new item arrives, so it belongs to the list as it was
            // laid out before the refresh.
            View row = SupportKeyTest.row(list);
            // a second key's scan result refreshes the whole list, and the tap comes before its layout
            SearchActivity search = (SearchActivity) list.getContext();
            // Adding a second key's item replaces the list's contents before the row above is
            // clicked.
            search.add(new SearchItem("Key 2", "00:11:22:33:44:66", BondState.NONE, true));
            row.performClick();
            assertNull(shadowOf(search).getNextStartedActivity());
        } finally {
            key.close();
        }
    }
}
