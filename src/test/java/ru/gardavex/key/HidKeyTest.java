package ru.gardavex.key;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import ru.gardavex.ble.s6.DeviceManagerHid;
import ru.gardavex.ble.s6.DeviceStoreImpl;
import ru.gardavex.ble.s6.event.EventCurState;
import ru.gardavex.ble.s6.event.EventMode;
import ru.gardavex.ble.s6.event.EventTelemetry;
import ru.gardavex.ble.s6.model.status.mode.ModeGreen;
import ru.gardavex.ble.s6.state.State;
import ru.gardavex.ble.s6.state.StateLogin;
import ru.gardavex.ble.s6.state.StateReady;
import ru.gardavex.ble.s6.time.TimeKt;
import ru.gardavex.key.di.AppComponent;
import ru.gardavex.key.di.DIContext;
import stubs.key.HidKey;
import stubs.key.StandInKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The key in HID mode, each job from the app's start, against the stand-in key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInKey.Pairing.class)
public class HidKeyTest {
    private static final String ADDRESS = "00:11:22:33:44:66";

    private final List<State> states = new CopyOnWriteArrayList<>();
    private Application app;
    private HidKey key;
    private AppComponent di;
    private DeviceInteractor deviceInteractor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        key = new HidKey(ADDRESS, "Key 2", "SN0043").on();
        di = DIContext.instance().app();
        deviceInteractor = di.getDeviceInteractor();
        deviceInteractor.observeState().subscribe(states::add);
    }

    @After
    public void tearDown() {
        // both managers and recovery, since a switch leaves the stopped one to the adapter's flag
        di.getDeviceManagerHid().stop();
        di.getDeviceManagerSupport().stop();
        di.getConnectionRecoveryManager().stop();
        key.close();
    }

    @Test
    public void bondedHidKeySelectedFromSearchIsReadyWithoutLogin() {
        RecyclerView list = Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.scan_results);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(DeviceActivity.class, next).setup();

        waitFor(() -> states.contains(new StateReady(ADDRESS)));
        assertTrue(di.appStore().isHID());
        assertFalse(states.stream().anyMatch(s -> s instanceof StateLogin));
        waitFor(() -> key.profileState() == BluetoothProfile.STATE_CONNECTED);
    }

    @Test
    public void modeCurrentStateAndTelemetryReachTheEvents() {
        DeviceManagerHid hid = di.getDeviceManagerHid();
        List<EventMode> modes = new CopyOnWriteArrayList<>();
        List<EventCurState> curStates = new CopyOnWriteArrayList<>();
        List<EventTelemetry> telemetry = new CopyOnWriteArrayList<>();
        deviceInteractor.observeMode().subscribe(modes::add);
        hid.observeCurState().subscribe(curStates::add);
        hid.observeTelemetry().subscribe(telemetry::add);
        ready();

        waitFor(() -> !modes.isEmpty() && !curStates.isEmpty() && !telemetry.isEmpty());
        assertTrue(modes.get(0).getMode() instanceof ModeGreen);
        assertEquals(HidKey.DISARMED, (byte) curStates.get(0).getCurState().getGuardState());
        assertEquals(HidKey.TEMP_ENGINE, (byte) telemetry.get(0).getTelemetry().getTempEng());
        assertEquals(HidKey.BALANCE, (int) telemetry.get(0).getTelemetry().getBalance());
    }

    @Test
    public void armAndDisarmReachTheKeyAndItsAnswerCompletesThem() {
        ready();
        deviceInteractor.arm();
        waitFor(() -> logged("[arm] result: Result{cmd=1, success=true, event=1}"));
        assertEquals(HidKey.ARMED, key.guard());
        deviceInteractor.disarm();
        waitFor(() -> logged("[disarm] result: Result{cmd=2, success=true, event=4}"));
        assertEquals(HidKey.DISARMED, key.guard());
    }

    @Test
    public void armFailsWithTheTimeoutWhenTheKeyDoesNotAnswer() {
        ready();
        key.setAnswering(false);
        deviceInteractor.arm();
        waitFor(() -> logged("[arm] failed: ru.gardavex.core.exception.TimeoutException"));
        assertEquals(HidKey.DISARMED, key.guard());
    }

    @Test
    public void clockSetCarriesSecondsSinceTheBaseTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            ready();
        } finally {
            TimeZone.setDefault(zone);
        }
        ByteBuffer clock = ByteBuffer.wrap(key.clock()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x31, clock.get());
        assertEquals((System.currentTimeMillis() - TimeKt.getBaseTime()) / 1000, clock.getInt(), 60);
        assertEquals(2, clock.get()); // source
        assertEquals(6, clock.get()); // half hours east of UTC
    }

    @Test
    public void recoveryReconnectsTheKeyWhenItIsSeenAgain() {
        di.appStore().setSelected(ADDRESS, true);
        di.appStore().setConnectionRecoveryEnabled(true);
        waitFor(() -> key.profileState() == BluetoothProfile.STATE_CONNECTED);

        key.lose();
        sleep(1_000);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, key.profileState());
        key.on();
        waitFor(() -> key.profileState() == BluetoothProfile.STATE_CONNECTED);
        assertEquals(2, key.profileConnects());
    }

    @Test
    public void supportKeyThatAdvertisesHidSwitchesToTheHidManager() {
        new DeviceStoreImpl(app).setRegistered(ADDRESS, true);
        deviceInteractor.setSelected(ADDRESS, false).toBlocking().first();
        deviceInteractor.start();
        waitFor(() -> di.appStore().isHID() && states.contains(new StateReady(ADDRESS)));
    }

    @Test
    public void hidKeyThatIsNotHidSwitchesToTheSupportManager() {
        key.setHid(false);
        deviceInteractor.setSelected(ADDRESS, true).toBlocking().first();
        deviceInteractor.start();
        waitFor(() -> !di.appStore().isHID());
        waitFor(() -> states.stream().anyMatch(s -> s instanceof StateLogin));
    }

    /** The key selected and started as the key screen does, up to its clock being set. */
    private void ready() {
        deviceInteractor.setSelected(ADDRESS, true).toBlocking().first();
        deviceInteractor.start();
        waitFor(() -> states.contains(new StateReady(ADDRESS)));
        waitFor(() -> ShadowLog.getLogsForTag(DeviceManagerHid.TAG).stream()
                .anyMatch(item -> item.msg.contains("[setTime] completed")));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag(DeviceInteractor.TAG).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        await(() -> condition.getAsBoolean() ? true : null);
    }

    /** Runs the main looper until value gives non-null; fails after 30 s. */
    private static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 30_000;
        T result;
        while ((result = value.get()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            sleep(10);
        }
        return result;
    }
}
