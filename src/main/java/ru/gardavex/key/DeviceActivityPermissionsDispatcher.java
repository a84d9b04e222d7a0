/*
 * Gates DeviceActivity actions behind runtime permissions, following the PermissionsDispatcher
 * library's pattern. Each WithPermissionCheck method runs its action at once if every listed
 * permission is held; otherwise it asks the system using a request code tied to that action. The
 * location and notification checks first offer a rationale through a PermissionRequest that the
 * activity can proceed with or cancel. The activity must forward its results to
 * onRequestPermissionsResult, which reruns the action when all grants succeed and, for location
 * and notification, picks the denied or never-ask message.
 */
package ru.gardavex.key;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DeviceActivityPermissionsDispatcher {
    /**
     * Request codes select the branch in onRequestPermissionsResult, so each must stay distinct.
     */
    private static final int REQUEST_CLEARLOGS = 0;
    private static final int REQUEST_ONBLUETOOTHPERMISSIONS = 1;
    private static final int REQUEST_ONNOTIFICATIONPERMISSION = 2;
    private static final int REQUEST_PREPARELOGS = 3;
    private static final int REQUEST_START = 4;

    /**
     * Clearing and preparing logs need the same permission but keep separate codes, so a grant
     * reruns the action that asked for it.
     */
    private static final String[] PERMISSION_CLEARLOGS = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] PERMISSION_ONBLUETOOTHPERMISSIONS = new String[] {"android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN"};
    private static final String[] PERMISSION_ONNOTIFICATIONPERMISSION = new String[] {"android.permission.POST_NOTIFICATIONS"};
    private static final String[] PERMISSION_PREPARELOGS = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] PERMISSION_START = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

    private DeviceActivityPermissionsDispatcher() {
    }

    static void onNotificationPermissionWithPermissionCheck(@NonNull DeviceActivity target) {
        // hasSelfPermissions is true only when every permission in the array is already granted.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONNOTIFICATIONPERMISSION)) {
            target.onNotificationPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONNOTIFICATIONPERMISSION)) {
            target.showRationaleNotificationPermission(new DeviceActivityOnNotificationPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONNOTIFICATIONPERMISSION, REQUEST_ONNOTIFICATIONPERMISSION);
        }
    }

    /**
     * The log and Bluetooth checks have no rationale step: without the permission they go straight
     * to the system dialog.
     */
    static void prepareLogsWithPermissionCheck(@NonNull DeviceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PREPARELOGS)) {
            target.prepareLogs();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PREPARELOGS, REQUEST_PREPARELOGS);
        }
    }

    static void clearLogsWithPermissionCheck(@NonNull DeviceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CLEARLOGS)) {
            target.clearLogs();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CLEARLOGS, REQUEST_CLEARLOGS);
        }
    }

    static void onBluetoothPermissionsWithPermissionCheck(@NonNull DeviceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONBLUETOOTHPERMISSIONS)) {
            target.onBluetoothPermissions();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONBLUETOOTHPERMISSIONS, REQUEST_ONBLUETOOTHPERMISSIONS);
        }
    }

    static void startWithPermissionCheck(@NonNull DeviceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_START)) {
            target.start();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_START)) {
            target.showRationaleLocation(new DeviceActivityStartPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_START, REQUEST_START);
        }
    }

    /**
     * verifyPermissions needs every result to be granted, and an empty array, as after an
     * interrupted dialog, counts as denied. A code not listed here is ignored.
     */
    static void onRequestPermissionsResult(@NonNull DeviceActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CLEARLOGS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.clearLogs();
                }
                break;
            case REQUEST_ONBLUETOOTHPERMISSIONS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onBluetoothPermissions();
                }
                break;
            case REQUEST_ONNOTIFICATIONPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onNotificationPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONNOTIFICATIONPERMISSION)) {
                    target.showNeverAskNotificationPermission();
                } else {
                    target.showDeniedNotificationPermission();
                }
                break;
            case REQUEST_PREPARELOGS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.prepareLogs();
                }
                break;
            case REQUEST_START:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.start();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_START)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;
        }
    }

    /**
     * Holds the activity weakly, so a pending rationale does not keep a destroyed activity alive.
     * proceed repeats the location request and cancel shows the denial; both do nothing once the
     * activity is gone.
     */
    private static final class DeviceActivityStartPermissionRequest implements PermissionRequest {
        private final WeakReference<DeviceActivity> weakTarget;

        private DeviceActivityStartPermissionRequest(DeviceActivity target) {
            this.weakTarget = new WeakReference<DeviceActivity>(target);
        }

        @Override
        public void proceed() {
            DeviceActivity target = weakTarget.get();
            if (target == null) {
                return;
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_START, REQUEST_START);
                return;
            }
        }

        @Override
        public void cancel() {
            DeviceActivity target = weakTarget.get();
            if (target == null) {
                return;
            } else {
                target.showDeniedForLocation();
                return;
            }
        }
    }

    /**
     * Same shape as the location request, for the notification permission and its own request
     * code.
     */
    private static final class DeviceActivityOnNotificationPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<DeviceActivity> weakTarget;

        private DeviceActivityOnNotificationPermissionPermissionRequest(DeviceActivity target) {
            this.weakTarget = new WeakReference<DeviceActivity>(target);
        }

        @Override
        public void proceed() {
            DeviceActivity target = weakTarget.get();
            if (target == null) {
                return;
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_ONNOTIFICATIONPERMISSION, REQUEST_ONNOTIFICATIONPERMISSION);
                return;
            }
        }

        @Override
        public void cancel() {
            DeviceActivity target = weakTarget.get();
            if (target == null) {
                return;
            } else {
                target.showDeniedNotificationPermission();
                return;
            }
        }
    }
}
