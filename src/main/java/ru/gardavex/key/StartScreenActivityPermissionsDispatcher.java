/*
 * Puts the start screen's log actions behind the external-storage write permission. Each entry
 * point runs the action on the activity directly when the permission is already held, and
 * otherwise requests it. onRequestPermissionsResult then runs the same action once the request
 * comes back granted.
 */
package ru.gardavex.key;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StartScreenActivityPermissionsDispatcher {
    /**
     * Both actions need the same permission, so only these distinct request codes tell the result
     * handler which action to resume.
     */
    private static final int REQUEST_PREPARELOGS = 11;

    private static final int REQUEST_CLEARLOGS = 10;

    private static final String[] PERMISSION_PREPARELOGS = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_CLEARLOGS = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private StartScreenActivityPermissionsDispatcher() {
    }

    static void prepareLogsWithPermissionCheck(StartScreenActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PREPARELOGS)) {
            target.prepareLogs();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PREPARELOGS, REQUEST_PREPARELOGS);
        }
    }

    static void clearLogsWithPermissionCheck(StartScreenActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CLEARLOGS)) {
            target.clearLogs();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CLEARLOGS, REQUEST_CLEARLOGS);
        }
    }

    static void onRequestPermissionsResult(StartScreenActivity target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CLEARLOGS:
                // clearLogs runs only when verifyPermissions accepts every grant result. On denial
                // nothing happens, and the user has to trigger the action again.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.clearLogs();
                }
                break;
            case REQUEST_PREPARELOGS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.prepareLogs();
                }
                break;
            // Request codes from other callers pass through untouched.
            default:
                break;
        }
    }
}
