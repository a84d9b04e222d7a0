package ru.gardavex.key;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Grants what the screen asked for last and hands the result back as Android does. */
    private static void grantLastRequest(SearchActivity search, String... expected) {
        PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        assertArrayEquals(expected, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[expected.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    @Test
    public void asksForBluetoothThenLocationAndThenSearches() throws Exception {
        StartScreenActivity start = (StartScreenActivity) StartScreenActivityTest.startScreen();
        start.onSearchClick();
        SearchActivity search = (SearchActivity) AppStartTest.next(start);

        grantLastRequest(search, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        grantLastRequest(search, Manifest.permission.ACCESS_COARSE_LOCATION);

        TextView info = search.findViewById(R.id.info_search_text);
        assertEquals(search.getString(R.string.search_in_progress), info.getText().toString());
    }
}
