/*
 * Opens the settings screen from the key screen and checks that each switch changes what the app
 * does: connection recovery in the app store, keep-screen-on in the key screen's window, and, for
 * the background service, whether a boot starts the notification service and queues recovery work.
 * Setup replaces WorkManager with an instance that accepts work but never runs it, so the queued
 * work can be inspected by its state.
 */
package ru.gardavex.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.gardavex.key.background.NotificationService;
import ru.gardavex.key.di.DIContext;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // BLE and the listed permissions are granted up front, so no screen stops at a feature
        // check or a permission request.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_COARSE_LOCATION);
        // WorkManager as its initializer builds it, but on this thread and running no worker, so
        // that the recovery work a boot start queues stays pending (work-testing is not served)
        SynchronousExecutor sync = new SynchronousExecutor();
        // The executor drops every worker, while the synchronous task executor runs WorkManager's
        // own bookkeeping on the calling thread, so enqueueing and cancelling finish before the
        // next assertion.
        Configuration config = new Configuration.Builder().setExecutor(work -> { }).setTaskExecutor(sync).build();
        // setDelegate makes WorkManagerImpl.getInstance return this instance, both in the app and
        // in the test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(sync), true));
    }

    @After
    public void tearDown() {
        DIContext.instance().app().getDeviceInteractor().stop();
        WorkManagerImpl.getInstance(app).getWorkDatabase().close();
    }

    @Test
    public void eachSwitchOfTheSettingsScreenOpenedFromTheKeyScreenChangesWhatTheAppDoes() throws Exception {
        AppStore appStore = DIContext.instance().app().appStore();
        // A selected key and an accepted privacy policy make the app's start go straight to the
        // key screen.
        appStore.setSelected(SupportKeyTest.ADDRESS, false);
        DIContext.instance().app().privacyStore().setPrivacyPolicyShown(true);
        // the app's start opens the key screen of the selected key
        Intent open = AppStartTest.nextIntent(AppStartTest.launch());
        assertEquals(DeviceActivity.class.getName(), open.getComponent().getClassName());
        // The key screen is built here instead of through next, so the test keeps its controller
        // to stop it and later restart it.
        ActivityController<DeviceActivity> device = Robolectric.buildActivity(DeviceActivity.class, open).setup();
        shadowOf(device.get()).clickMenuItem(R.id.action_settings);
        // Stopping the key screen mirrors Android hiding it under settings, so the restart and
        // resume below replay the user's return.
        device.pause().stop();
        SettingsActivity settings = (SettingsActivity) AppStartTest.next(device.get());
        // The HID label showing off is taken as the sign that settings has loaded its values
        // before any switch is clicked.
        SupportKeyTest.waitFor(() -> settings.getString(R.string.settings_hid_off)
                .equals(((TextView) settings.findViewById(R.id.settings_hid)).getText().toString()), 5_000);

        // connection recovery: the setting that KeyApplication follows
        settings.findViewById(R.id.settings_connection_recovery).performClick();
        SupportKeyTest.waitFor(appStore::isConnectionRecoveryEnabled, 5_000);

        // keep screen on: the key screen's window, once the user is back there
        settings.findViewById(R.id.settings_keep_screen_awake).performClick();
        device.restart().resume();
        // Masks the window flags to test the keep-screen-on bit alone, after restart and resume.
        assertTrue((device.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // background service: only then does a boot start the service and queue the recovery work
        shadowOf(app).clearStartedServices();
        boot();
        // With the background service off, a boot starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        settings.findViewById(R.id.settings_background_service).performClick();
        boot();
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The executor drops the worker, so the recovery work stays pending and is not finished.
        assertFalse(recoveryWork().isFinished());
        settings.findViewById(R.id.settings_background_service).performClick();
        // Turning the switch back off cancels the unique recovery work.
        assertEquals(WorkInfo.State.CANCELLED, recoveryWork());
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receivers before the caller checks
        // the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WorkInfo.State recoveryWork() throws Exception {
        // Reads the state of the first entry of the unique work named LaunchReceiver; get() waits
        // on the future, and get(0) throws if no such work was ever queued.
        return WorkManagerImpl.getInstance(app).getWorkInfosForUniqueWork("LaunchReceiver").get().get(0).getState();
    }
}
