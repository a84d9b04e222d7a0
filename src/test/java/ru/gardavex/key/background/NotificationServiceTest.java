/*
 * Robolectric tests of NotificationService: the key screen starts it in the foreground with a
 * notification whose title and colour follow the connection and the key's mode; a boot broadcast
 * starts nothing without the notification permission; and a service destroyed while the app is in
 * the background is started again through a WorkManager worker. setUp grants BLE and the
 * permissions, names the selected device, and installs a WorkManager that runs synchronously on
 * the test thread; tearDown closes its database.
 */
package ru.gardavex.key.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.work.Configuration;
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
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.ble.s6.DeviceStoreImpl;
import ru.gardavex.key.AppStore;
import ru.gardavex.key.DeviceActivity;
import ru.gardavex.key.R;
import ru.gardavex.key.di.DIContext;
import stubs.key.StandInKey;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private Application app;
    private AppStore appStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        appStore = DIContext.instance().app().appStore();
        // The selected device's name appears as the notification's sub text.
        appStore.setSelectedDeviceName("Key 1");
        // WorkManager as the manifest's initializer builds it, but on this thread and with a fresh
        // database for each test (work-testing is not served)
        SynchronousExecutor sync = new SynchronousExecutor();
        Configuration config = new Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build();
        // setDelegate makes WorkManagerImpl.getInstance return this instance, both in the app code
        // and in tearDown.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(sync), true));
    }

    @After
    public void tearDown() {
        // Closing the database lets the next test open its own.
        WorkManagerImpl.getInstance(app).getWorkDatabase().close();
    }

    @Test
    public void keyScreenPutsServiceInForegroundWithNotificationFollowingStateAndMode() {
        // a key that an earlier registration left selected: the key screen starts the service
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInKey key = new StandInKey(ADDRESS, "Key 1", "SN0042").on();
        appStore.setSelected(ADDRESS, false);
        DeviceStore deviceStore = new DeviceStoreImpl(app);
        deviceStore.setRegistered(ADDRESS, true);
        key.registeredWith(deviceStore.obtainAppId().getValue());
        try {
            // setup runs the key screen through create, start and resume; starting the service is
            // its job.
            Robolectric.buildActivity(DeviceActivity.class).setup();
            // getNextStartedService takes the recorded start intent off the queue.
            Intent start = startedService();
            assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
            // Building the service from that intent runs onStartCommand, which must call
            // startForeground with the notification read next.
            NotificationService service = Robolectric.buildService(NotificationService.class, start)
                    .create().startCommand(0, 1).get();
            Notification notification = shadowOf(service).getLastForegroundNotification();
            // Before any connection the title is the idle text.
            assertEquals(app.getString(R.string.idle), title(notification));
            assertEquals(DeviceActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

            // The key starts in GREEN mode, so once connected the notification colour is
            // circleGreen; after setMode(YELLOW) it must become circleYellow.
            Notification shown = waitForNotification(app.getString(R.string.connected), app.getColor(R.color.circleGreen));
            assertEquals("Key 1", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
            key.setMode(StandInKey.YELLOW, true);
            waitForNotification(app.getString(R.string.connected), app.getColor(R.color.circleYellow));
        } finally {
            // Runs even when an assertion fails, so no connection or radio thread carries into the
            // next test.
            DIContext.instance().app().getDeviceInteractor().stop();
            key.close();
        }
    }

    @Test
    public void withoutNotificationPermissionBootStartsNoService() {
        // The permission granted in setUp is taken back; with background service allowed, its
        // absence is the only reason left not to start.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        appStore.setBackgroundServiceAllowed(true);
        boot();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceDestroyedInBackgroundComesBackThroughRecoveryWorker() {
        destroyServiceWithApp(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // With the app in the foreground the destroyed service is not brought back.
        assertNull(startedService());

        destroyServiceWithApp(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // With the app cached, the recovery worker started the service; the earlier call already
        // emptied the queue, so this intent comes from the second destroy.
        assertEquals(NotificationService.class.getName(), startedService().getComponent().getClassName());
    }

    private void destroyServiceWithApp(int importance) {
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        // A one-entry process list for the app's own package with the given importance, which the
        // service can read when destroyed.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        controller.destroy();
        // Idling runs what the destroy posted, including WorkManager's synchronous work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void boot() {
        // The broadcast reaches receivers only when the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent startedService() {
        return shadowOf(app).getNextStartedService();
    }

    private Notification waitForNotification(String title, int color) {
        Notification last = null;
        // At most 250 tries of idle plus 20 ms, about 5 s, stopping once both title and colour
        // match; the asserts after the loop report whichever still differs, and a null
        // notification fails on the title.
        for (int i = 0; i < 250 && (last == null || !title.equals(title(last)) || last.color != color); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Reads the notification posted under NOTIFICATION_CHANNEL.getServiceId().
            last = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(NotificationService.NOTIFICATION_CHANNEL.getServiceId());
            sleep();
        }
        assertEquals(title, title(last));
        assertEquals(color, last.color);
        return last;
    }

    private static String title(Notification notification) {
        // Null-safe so a notification not yet posted simply fails to match.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static void sleep() {
        try {
            // Gives the key's radio thread real time to answer between idles.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
