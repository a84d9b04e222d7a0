package ru.gardavex.ble.s6.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import permissions.dispatcher.PermissionRequest;
import ru.gardavex.ble.s6.R;

/**
 * Dialogs shared by the screens that need BLE.
 */
public class Dialogs {

    /**
     * Tells the user the device has no BLE; confirming or cancelling the dialog finishes the
     * activity. Dismissing it (for example on pause) does not.
     */
    public static Dialog showBleNotSupportedAndFinish(Activity activity) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.ble_not_supported_title)
                .setMessage(R.string.ble_not_supported)
                .setPositiveButton(android.R.string.ok, (d, which) -> activity.finish())
                .setOnCancelListener(d -> activity.finish())
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Explains why a permission is asked for; OK goes on to the system's request, Cancel drops it.
     */
    public static Dialog showRationale(Activity activity, int messageRes, PermissionRequest request) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (d, which) -> request.proceed())
                .setNegativeButton(android.R.string.cancel, (d, which) -> request.cancel())
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
