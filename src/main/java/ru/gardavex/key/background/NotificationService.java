/*
 * Keeps a foreground service with an ongoing notification alive while a Bluetooth LE device is in
 * use. start checks the runtime permissions for the running Android version before launching the
 * service. onCreate posts the notification, checks for Bluetooth LE and then subscribes to the
 * selected device, the connection state and the mode; each state or mode event rewrites the title
 * or the colour of one shared notification builder. When the service is destroyed or its task is
 * removed while no foreground process of the app is running, restart queues ServiceRecoveryWorker
 * to start the service again.
 */
package ru.gardavex.key.background;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import ru.gardavex.ble.s6.event.EventMode;
import ru.gardavex.ble.s6.model.status.mode.ModeGreen;
import ru.gardavex.ble.s6.model.status.mode.ModeGrey;
import ru.gardavex.ble.s6.model.status.mode.ModeRed;
import ru.gardavex.ble.s6.model.status.mode.ModeYellow;
import ru.gardavex.ble.s6.state.State;
import ru.gardavex.ble.s6.state.StateIdle;
import ru.gardavex.ble.s6.state.StateLogin;
import ru.gardavex.ble.s6.state.StateOnHold;
import ru.gardavex.ble.s6.state.StateReady;
import ru.gardavex.ble.s6.state.StateRegCompleted;
import ru.gardavex.ble.s6.state.StateRegFailed;
import ru.gardavex.ble.s6.state.StateRegInProgress;
import ru.gardavex.ble.s6.state.StateSearch;
import ru.gardavex.ble.s6.state.StateUnpaired;
import ru.gardavex.key.AppStore;
import ru.gardavex.key.DeviceActivity;
import ru.gardavex.key.DeviceInteractor;
import ru.gardavex.key.R;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.key.util.NotificationUtil;
import ru.gardavex.log.SLog;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The foreground service provides continuous background execution
 * while showing the notification to the user during bluetooth connection active.
 */
public class NotificationService extends Service {

    /**
     * Checked with <= in setupNotification: on API 31 the two-argument startForeground is called,
     * and on API 32 and later the connected-device service type is passed.
     */
    public static final int ANDROID_SDK_12 = 31;

    /**
     * From this API level the POST_NOTIFICATIONS runtime permission must be granted before start
     * launches the service.
     */
    private static final int ANDROID_13_SDK_VERSION = 33;
    /**
     * The channel's service id is used as the notification id, as the PendingIntent request code
     * and for cancelling, so all three refer to the same notification.
     */
    public static final NotificationUtil.Channel NOTIFICATION_CHANNEL = NotificationUtil.Channel.TAG_SERVICE;
    /**
     * Default accent and LED colour until the first mode event replaces it.
     */
    private static final int COLOR_ARGB = 0xFF1793D2;

    private static final String TAG = "NotificationService";
    private static final String PERMISSION_POST_NOTIFICATION = "android.permission.POST_NOTIFICATIONS";

    @Inject
    DeviceInteractor deviceInteractor;
    @Inject
    AppStore appStore;

    /**
     * Built once in setupNotification and then changed in place by both updateNotification
     * overloads, so the title, subtext and colour from earlier updates stay until they are
     * overwritten.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * All three subscriptions are released in onDestroy. The observe methods also release any
     * earlier subscription before they subscribe again.
     */
    private Subscription stateSubscription;
    @Nullable private Subscription modeSubscription;
    @Nullable private Subscription selectedSubscription;

    /**
     * Start service
     * @param context needed for 'startForegroundService' method
     */
    public static void start(Context context) {
        // start is static, so the selected address is read from the app graph instead of an
        // injected field.
        SLog.w(TAG, "/start/ address: %s", DIContext.instance().app().appStore().getSelected());
        if (checkIfPermissionIsGrantedIfRequired(context)) {
            // On API 26 and later this goes through startForegroundService, which requires the
            // service to call startForeground soon after. setupNotification does that in onCreate.
            ContextCompat.startForegroundService(context, new Intent(context, NotificationService.class));
        } else {
            SLog.w(TAG, "[onCreate] no permission to create notification");
        }
    }

    /**
     * Stop service
     *
     * @param context needed for 'stopService' method
     */
    public static void stop(Context context) {
        SLog.w(TAG, "/stop/ no args");
        // onDestroy then runs, and it queues a recovery worker if the app is in the background at
        // that moment.
        context.stopService(new Intent(context, NotificationService.class));
    }

    public NotificationService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to come before any use of deviceInteractor or appStore, including
        // destroyService() on the failure paths below.
        DIContext.instance().bg().inject(this);
        // Must be set before the subscriptions below, because their callbacks post through it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Calls startForeground before any of the Bluetooth checks, so the foreground requirement
        // is met even on the paths that stop the service right away.
        setupNotification();
        SLog.v(TAG, "[onCreate] no args");
        // A missing LE feature, a null BluetoothManager or a null adapter each stop the service
        // and the device. The subscriptions are made only when all three checks pass.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            SLog.e(TAG, "[onCreate] no FEATURE_BLUETOOTH_LE");
            destroyService();
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                SLog.e(TAG, "[onCreate] BluetoothManager is null");
                destroyService();
            } else if (bluetoothManager.getAdapter() == null) {
                SLog.e(TAG, "[onCreate] BluetoothAdapter is null");
                destroyService();
            } else {
                startDevice();
                observeState();
                observeMode();
            }
        }
    }

    /**
     * Starts device whenever the selected device is emitted
     */
    private void startDevice() {
        SLog.i(TAG, "[startDevice] no args");
        // The subscription is kept and unsubscribed in onDestroy, so a selection that arrives
        // after the service has stopped starts nothing. Each emitted selection restarts the device.
        selectedSubscription = deviceInteractor.getSelected()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {
                    SLog.i(TAG, "[startDevice] selected: \"%s\"", s);
                    deviceInteractor.start();
                });
    }

    private void observeState() {
        // Releasing the old subscription first keeps repeated calls from stacking several
        // listeners on the same notification.
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
        }
        stateSubscription = deviceInteractor.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    // A failed registration stops the service instead of updating the
                    // notification. As a result, getText's null result for this state never
                    // becomes the title.
                    if (state instanceof StateRegFailed) {
                        SLog.e(TAG, "[observeState] failed: %s", state);
                        destroyService();
                    } else {
                        SLog.v(TAG, "[observeState] state: %s", state);
                        updateNotification(state);
                    }
                });
    }

    private void observeMode() {
        if (modeSubscription != null) {
            modeSubscription.unsubscribe();
        }
        modeSubscription = deviceInteractor.observeMode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mode -> {
                    SLog.v(TAG, "[observeMode] mode: %s", mode);
                    // A mode event only changes the colour; the title stays as the last state set
                    // it.
                    updateNotification(mode);
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLog.v(TAG, "[onStartCommand] %s, flags: %s, startId: %s", intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it, so onStartCommand
        // can then log a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SLog.w(TAG, "[onTaskRemoved] %s", rootIntent);
        // Runs when the user removes the app's task. The recovery worker is queued before the base
        // implementation runs.
        restart();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked before cleanup. Only when no process of this package is in the foreground is the
        // device stopped and recovery queued; when the app is visible, the device is left running
        // and nothing is queued.
        boolean appInBackground = appInBackground();
        SLog.v(TAG, "[onDestroy] appInBackground = %s", appInBackground);
        // Cancels by the same id that setupNotification and updateNotification post under.
        NotificationUtil.cancel(this, NOTIFICATION_CHANNEL.getServiceId());
        if (appInBackground) {
            deviceInteractor.stop();
            restart();
        }
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
        }
        if (modeSubscription != null) {
            modeSubscription.unsubscribe();
        }
        if (selectedSubscription != null) {
            selectedSubscription.unsubscribe();
        }

        // Removes the foreground notification. Any exception is caught and printed so that
        // onDestroy still completes.
        try {
            //noinspection deprecation
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupNotification() {
        // The notification starts with the idle text, before any state is emitted.
        String text = getText(StateIdle.INSTANCE);
        Intent notificationIntent = new Intent(this, DeviceActivity.class);
        // A tap brings an existing DeviceActivity to the top and clears the activities above it,
        // instead of stacking a new copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists has its extras
        // replaced and is reused rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_CHANNEL.getServiceId(), notificationIntent, pendingIntentMutableFlag());
        // The channel has to exist before the notification is posted on API 26 and later.
        NotificationUtil.createNotificationChannel(this, NOTIFICATION_CHANNEL);

        notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL.getId())
                .setSmallIcon(R.drawable.ic_stat_starline_key)
                .setColor(COLOR_ARGB)
                .setContentTitle(text)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(true) // shows time of update
                .setOngoing(true) // notification is not dismissed
                .setAutoCancel(false) // tap does not reset
                .setOnlyAlertOnce(true) // no sound on update
                .setSilent(true)
                .setLights(COLOR_ARGB, 500, 500);
        if (Build.VERSION.SDK_INT <= ANDROID_SDK_12) {
            startForeground(NOTIFICATION_CHANNEL.getServiceId(), notificationBuilder.build());
        } else {
            startForeground(NOTIFICATION_CHANNEL.getServiceId(), notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
    }

    /**
     * Checks required permissions depending on android version
     *
     * @return true if all permissions granted and startForeground can be called
     */
    private static boolean checkIfPermissionIsGrantedIfRequired(Context context) {
        // Both checks run before the && below, so the log always shows both results.
        final boolean notificationAllowed = checkIfNotificationPermissionIsGrantedIfRequired(context);
        final boolean locationAllowed = checkIfLocationPermissionIsGrantedIfRequired(context);

        SLog.w(TAG, "[checkIfPermissionIsGrantedIfRequired] notificationAllowed = %s locationAllowed = %s", notificationAllowed, locationAllowed);

        return notificationAllowed && locationAllowed;
    }

    private static boolean checkIfNotificationPermissionIsGrantedIfRequired(Context context) {
        // On API 32 and below no check is made and the result is true.
        if (Build.VERSION.SDK_INT >= ANDROID_13_SDK_VERSION) {
            return isNotificationPermissionGranted(context);
        }
        return true;
    }

    private static boolean isNotificationPermissionGranted(Context context) {
        return context.checkSelfPermission(PERMISSION_POST_NOTIFICATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean checkIfLocationPermissionIsGrantedIfRequired(Context context) {
        // API 23 to 30 need a location permission, API 31 and later need a Bluetooth permission,
        // and below API 23 the result is true.
        if (isLocationProviderRequired()) {
            return isLocationPermissionApproved(context);
        } else if (isBluetoothPermissionRequired()) {
            return isBluetoothPermissionApproved(context);
        }
        return true;
    }

    private static boolean isLocationPermissionGranted(Context context, String locationPermission) {
        // True outside API 23 to 30 without any check, for example on API 22 or API 31; inside
        // that range the given permission must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                || context.checkSelfPermission(locationPermission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBluetoothPermissionApproved(Context context) {
        // Either of the two permissions is enough.
        return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isLocationProviderRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    private static boolean isBluetoothPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Either coarse or fine location is enough.
     */
    public static boolean isLocationPermissionApproved(Context context) {
        return isLocationPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || isLocationPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private int pendingIntentMutableFlag() {
        // From API 31 a PendingIntent must state whether it is mutable; older versions get only
        // FLAG_UPDATE_CURRENT.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private void updateNotification(State state) {
        SLog.v(TAG, "[updateNotification] %s", state);
        String text = getText(state);
        notificationBuilder.setContentTitle(text);
        // Because setShowWhen(true) is set, this refreshes the time shown on each state change.
        notificationBuilder.setWhen(System.currentTimeMillis());
        // The subtext shows the name of the currently selected device, read fresh on each state
        // update.
        notificationBuilder.setSubText(appStore.getSelectedDeviceName());

        // Posting under the same id replaces the shown notification instead of adding a new one.
        notificationManager.notify(NOTIFICATION_CHANNEL.getServiceId(), notificationBuilder.build());
    }

    private void updateNotification(EventMode eventMode) {
        SLog.v(TAG, "[updateNotification] %s", eventMode);
        // For a mode type not listed below, colorRes stays null and nothing is posted.
        Integer colorRes = null;
        if (eventMode.getMode() instanceof ModeGreen) {
            colorRes = R.color.circleGreen;
        } else if (eventMode.getMode() instanceof ModeYellow) {
            colorRes = R.color.circleYellow;
        } else if (eventMode.getMode() instanceof ModeRed) {
            colorRes = R.color.circleRed;
        } else if (eventMode.getMode() instanceof ModeGrey) {
            colorRes = R.color.circleGrey;
        }
        if (colorRes != null) {
            // The accent colour is set only on API 23 and later, but the LED colour below is set
            // on every version.
            setNotficationColor(colorRes);
            notificationManager.notify(NOTIFICATION_CHANNEL.getServiceId(), notificationBuilder
                    .setLights(getResources().getColor(colorRes), 500, 500)
                    .build());
        }
    }

    private void setNotficationColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationBuilder.setColor(getColor(colorRes));
        }
    }

    /**
     * Maps each known state to a string resource; any state type not listed returns null.
     */
    private String getText(State state) {
        if (state instanceof StateIdle) {
            return getString(R.string.idle);
        } else if (state instanceof StateSearch) {
            return getString(R.string.grey_mode);
        } else if (state instanceof StateOnHold) {
            return getString(R.string.enable_bluetooth);
        } else if (state instanceof StateRegInProgress) {
            return getString(R.string.registering);
        } else if (state instanceof StateLogin) {
            return getString(R.string.authorizing);
        } else if (state instanceof StateReady) {
            return getString(R.string.connected);
        } else if (state instanceof StateRegFailed) {
        } else if (state instanceof StateRegCompleted) {
            return getString(R.string.state_reg_completed);
        } else if (state instanceof StateUnpaired) {
            return getString(R.string.unpaired);
        }
        // Also reached for StateRegFailed, whose branch is empty.
        return null;
    }

    /**
     * Stops service and device.
     */
    private void destroyService() {
        SLog.v(TAG, "[destroy] no args");
        // stopSelf leads to onDestroy later. If the app is in the background then, onDestroy stops
        // the device again and queues recovery, so a failed check can lead to another start
        // attempt.
        stopSelf();
        deviceInteractor.stop();
    }

    /**
     * Enqueues service recovery worker
     */
    private void restart() {
        SLog.w(TAG, "[restart] no args");

        // Unique name "NotificationService" with REPLACE: a new call replaces a pending request,
        // and retries back off linearly from 10 000 ms.
        final WorkManager workManager = WorkManager.getInstance();
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ServiceRecoveryWorker.class)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .build();
        workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * @return true if no process of this app is in foreground
     */
    private boolean appInBackground() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        boolean isInBackground = true;
        // The package name must match exactly, so a process with a suffixed name does not count.
        // Any matching process with IMPORTANCE_FOREGROUND makes the result false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isInBackground = false;
                }
            }
        }
        return isInBackground;
    }
}
