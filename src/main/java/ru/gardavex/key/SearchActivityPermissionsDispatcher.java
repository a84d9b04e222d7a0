/*
 * Gates four SearchActivity actions behind Android runtime permissions. Each
 * ...WithPermissionCheck method runs its action at once when every listed permission is already
 * held, and otherwise asks the system, tagging the request with that action's code. The activity
 * must forward its permission result callback to onRequestPermissionsResult, which maps the code
 * back to the action and runs it only when the grants succeed. The Bluetooth and location actions
 * add a rationale step, in which a PermissionRequest object lets the user's answer either re-issue
 * the request or report a denial, while the two log actions do nothing when denied.
 */
package ru.gardavex.key;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SearchActivityPermissionsDispatcher {

    /**
     * Clearing and preparing logs need the same storage permission but keep separate request
     * codes, so the result is routed back to the action that asked.
     */
    private static final String[] PERMISSION_CLEARLOGS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The four request codes are distinct, so the switch in onRequestPermissionsResult can tell
     * the requests apart.
     */
    private static final int REQUEST_CLEARLOGS = 5;

    /**
     * Both Bluetooth permissions are checked and requested together as one array, so the action
     * runs only when the whole set is granted.
     */
    private static final String[] PERMISSION_ONBLUETOOTHPERMISSIONS = new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};

    private static final int REQUEST_ONBLUETOOTHPERMISSIONS = 6;

    private static final String[] PERMISSION_PREPARELOGS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_PREPARELOGS = 7;

    private static final String[] PERMISSION_STARTSEARCH = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};

    private static final int REQUEST_STARTSEARCH = 8;

    /**
     * Private constructor: the class only holds static helpers and is never instantiated.
     */
    private SearchActivityPermissionsDispatcher() {
    }

    static void prepareLogsWithPermissionCheck(SearchActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PREPARELOGS)) {
            target.prepareLogs();
        } else {
            // The log actions have no rationale branch, so a missing permission goes straight to
            // the system dialog.
            ActivityCompat.requestPermissions(target, PERMISSION_PREPARELOGS, REQUEST_PREPARELOGS);
        }
    }

    static void clearLogsWithPermissionCheck(SearchActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CLEARLOGS)) {
            target.clearLogs();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CLEARLOGS, REQUEST_CLEARLOGS);
        }
    }

    static void onBluetoothPermissionsWithPermissionCheck(SearchActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONBLUETOOTHPERMISSIONS)) {
            target.onBluetoothPermissions();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONBLUETOOTHPERMISSIONS)) {
            target.showRationaleBluetoothPermissions(new SearchActivityOnBluetoothPermissionsPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONBLUETOOTHPERMISSIONS, REQUEST_ONBLUETOOTHPERMISSIONS);
        }
    }

    static void startSearchWithPermissionCheck(SearchActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSEARCH)) {
            target.startSearch();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSEARCH)) {
            target.showRationaleLocation(new SearchActivityStartSearchPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTSEARCH, REQUEST_STARTSEARCH);
        }
    }

    /**
     * Called with the code passed to requestPermissions; grantResults follows the order of that
     * request's permission array.
     */
    static void onRequestPermissionsResult(SearchActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CLEARLOGS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.clearLogs();
                }
                break;
            case REQUEST_ONBLUETOOTHPERMISSIONS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onBluetoothPermissions();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONBLUETOOTHPERMISSIONS)) {
                    target.showNeverAskForBluetoothPermissions();
                } else {
                    target.showDeniedForBluetoothPermissions();
                }
                break;
            case REQUEST_PREPARELOGS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.prepareLogs();
                }
                break;
            case REQUEST_STARTSEARCH:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startSearch();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSEARCH)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;
            // Codes not listed here are ignored, so the activity can forward every permission
            // result without filtering.
            default:
                break;
        }
    }

    /**
     * Holds the activity only weakly, so a rationale dialog that outlives the activity does not
     * keep it in memory; proceed and cancel do nothing once it is gone.
     */
    private static final class SearchActivityOnBluetoothPermissionsPermissionRequest implements PermissionRequest {
        private final WeakReference<SearchActivity> weakTarget;

        private SearchActivityOnBluetoothPermissionsPermissionRequest(SearchActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SearchActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Re-issues the request with the same code so the answer lands in the Bluetooth branch
            // of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_ONBLUETOOTHPERMISSIONS, REQUEST_ONBLUETOOTHPERMISSIONS);
        }

        @Override
        public void cancel() {
            SearchActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining the rationale is reported the same way as a denial from the system dialog.
            target.showDeniedForBluetoothPermissions();
        }
    }

    /**
     * Same weak-reference pattern as the Bluetooth request, used for the location permission
     * behind startSearch.
     */
    private static final class SearchActivityStartSearchPermissionRequest implements PermissionRequest {
        private final WeakReference<SearchActivity> weakTarget;

        private SearchActivityStartSearchPermissionRequest(SearchActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SearchActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_STARTSEARCH, REQUEST_STARTSEARCH);
        }

        @Override
        public void cancel() {
            SearchActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForLocation();
        }
    }
}
