/*
 * Runs the app's HID path end to end against StandInKey, which Robolectric shadows put in place of
 * pairing, the GATT cache and the adapter. Each test turns Bluetooth and the key on and records
 * the interactor's states from setup onward. It then polls with time limits until the states, log
 * lines or the key's own records show the expected outcome. Two tests cover switching between the
 * HID and support managers when the key's HID advertisement does not match the mode the app starts
 * in.
 */
package ru.gardavex.key;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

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
import ru.gardavex.key.di.DIContext;
import stubs.key.StandInKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.gardavex.key.SupportKeyTest.ADDRESS;
import static ru.gardavex.key.SupportKeyTest.waitFor;

/**
 * The key in HID mode, each job from the app's start, against the stand-in key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInKey.Pairing.class, StandInKey.GattCache.class, StandInKey.Adapter.class})
public class HidKeyTest {
    // Filled by the state subscription and read by the polling in waitFor; a copy-on-write list
    // lets that iteration run while items are being appended.
    private final List<State> states = new CopyOnWriteArrayList<>();
    private Application app;
    private StandInKey key;
    private DeviceInteractor deviceInteractor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SupportKeyTest.bluetoothOn(app);
        key = new StandInKey(ADDRESS, "Key 1", "SN0042").setHid(true).on();
        deviceInteractor = DIContext.instance().app().getDeviceInteractor();
        // Subscribing before any test step captures every state the interactor emits from the
        // start, including any StateLogin that several tests assert never appears.
        deviceInteractor.observeState().subscribe(states::add);
    }

    @After
    public void tearDown() {
        deviceInteractor.stop();
        key.close();
    }

    @Test
    public void bondedHidKeySelectedFromSearchIsReadyWithoutLogin() throws Exception {
        key.paired();
        RecyclerView list = SupportKeyTest.openSearch();
        SupportKeyTest.row(list).performClick();
        // The list lives in SearchActivity, so its context is the activity whose next started
        // intent opens the key screen.
        DeviceActivity screen = (DeviceActivity) AppStartTest.next((android.app.Activity) list.getContext());

        // contains compares with equals, so a new StateReady for the same address matches the one
        // the interactor emitted.
        waitFor(() -> states.contains(new StateReady(ADDRESS)), 15_000);
        assertFalse(states.contains(new StateLogin(ADDRESS)));
        assertTrue(DIContext.instance().app().appStore().isHID());
        waitFor(key::hidConnected, 5_000);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void modeCurrentStateAndTelemetryReachTheAppsEvents() throws Exception {
        key.paired();
        DeviceManagerHid hid = DIContext.instance().app().getDeviceManagerHid();
        List<Object> events = new CopyOnWriteArrayList<>();
        deviceInteractor.observeMode().subscribe(events::add);
        hid.observeCurState().subscribe(events::add);
        hid.observeTelemetry().subscribe(events::add);
        SupportKeyTest.startSelected(true);

        // One event is expected from each of the mode, current-state and telemetry streams; find
        // then takes the first event of each type.
        waitFor(() -> events.size() >= 3, 15_000);
        EventMode mode = find(events, EventMode.class);
        assertTrue(mode.getMode() instanceof ModeGreen);
        assertEquals(StandInKey.DISARM, (byte) find(events, EventCurState.class).getCurState().getGuardState());
        EventTelemetry telemetry = find(events, EventTelemetry.class);
        assertEquals(125, (byte) telemetry.getTelemetry().getVbat());
        assertEquals(1500, (int) telemetry.getTelemetry().getRpm());
        assertEquals(100, (int) telemetry.getTelemetry().getBalance());
    }

    @Test
    public void armAndDisarmFromTheKeyScreensMenuReachTheKeyAndAnUnansweredCommandTimesOut() throws Exception {
        key.paired();
        DeviceActivity screen = SupportKeyTest.startSelected(true);
        waitFor(() -> states.contains(new StateReady(ADDRESS)), 15_000);
        // commands share D502's answers: the set-time sent on ready must be answered first
        waitFor(() -> ShadowLog.getLogsForTag(DeviceManagerHid.TAG).stream()
                .anyMatch(item -> item.msg.contains("[setTime] completed")), 5_000);

        shadowOf(screen).clickMenuItem(R.id.action_arm);
        // Success is read from DeviceInteractor's log, where cmd=1 here and cmd=2 for disarm tie
        // each result to its command.
        waitFor(() -> logged("[arm] result: Result{cmd=1, success=true"), 5_000);
        assertEquals(StandInKey.ARM, key.guardState());
        shadowOf(screen).clickMenuItem(R.id.action_disarm);
        waitFor(() -> logged("[disarm] result: Result{cmd=2, success=true"), 5_000);
        assertEquals(StandInKey.DISARM, key.guardState());

        // With the key silent, the next arm gets no answer, so the interactor logs a
        // TimeoutException and the key's guard state stays DISARM.
        key.setAnswering(false);
        shadowOf(screen).clickMenuItem(R.id.action_arm);
        waitFor(() -> logged("[arm] failed: ru.gardavex.core.exception.TimeoutException"), 15_000);
        assertEquals(StandInKey.DISARM, key.guardState());
    }

    @Test
    public void clockIsSetInSecondsSinceTheKeysBaseTime() throws Exception {
        key.paired();
        SupportKeyTest.startSelected(true);
        waitFor(() -> key.clockSet() != null, 15_000);

        byte[] frame = key.clockSet();
        // Bytes 1 to 4 of the frame hold a little-endian int counting seconds since
        // TimeKt.getBaseTime().
        long seconds = ByteBuffer.wrap(frame, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        long now = (System.currentTimeMillis() - TimeKt.getBaseTime()) / 1000;
        // The value that was set may lag the check by up to a minute, but it is never ahead of
        // now.
        assertTrue(seconds <= now && seconds > now - 60);
        assertEquals(2, frame[5]);
        // Byte 6 is the zone's current offset in half-hours: at UTC+3, 10,800,000 ms divided by
        // 1,800,000 gives 6.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1_800_000, frame[6]);
    }

    @Test
    public void recoveryReconnectsTheKeyLostAndSeenAgain() {
        key.paired();
        // Selects the key with no screen involved; toBlocking().first() waits for the first
        // emission of setSelected.
        deviceInteractor.setSelected(ADDRESS, true).toBlocking().first();
        DIContext.instance().app().appStore().setConnectionRecoveryEnabled(true);
        waitFor(key::hidConnected, 15_000);

        // After lose, the HID link must drop within 5 s; after on, it must come back within 15 s
        // with no step from the test in between.
        key.lose();
        waitFor(() -> !key.hidConnected(), 5_000);
        key.on();
        waitFor(key::hidConnected, 15_000);
    }

    @Test
    public void supportKeyThatAdvertisesHidSwitchesToTheHidManager() throws Exception {
        key.paired();
        // A separate DeviceStoreImpl marks the key as registered; the test relies on it sharing
        // storage with the app's own store.
        new DeviceStoreImpl(app).setRegistered(ADDRESS, true);
        SupportKeyTest.startSelected(false);

        AppStore appStore = DIContext.instance().app().appStore();
        // The switch counts as done only when the app store reports HID and the key has also
        // reached ready.
        waitFor(() -> appStore.isHID() && states.contains(new StateReady(ADDRESS)), 20_000);
        assertFalse(states.contains(new StateLogin(ADDRESS)));
    }

    @Test
    public void hidKeyWithoutHidSwitchesToTheSupportManager() throws Exception {
        // The key stays bonded but stops advertising HID, so the app must fall back to the support
        // manager and its login state.
        key.paired().setHid(false);
        SupportKeyTest.startSelected(true);

        AppStore appStore = DIContext.instance().app().appStore();
        waitFor(() -> !appStore.isHID() && states.contains(new StateLogin(ADDRESS)), 20_000);
    }

    private static boolean logged(String text) {
        // Scans every log line under DeviceInteractor's tag for a substring; it returns false when
        // none matches, so waitFor keeps polling.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DeviceInteractor.TAG)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private static <T> T find(List<Object> events, Class<T> type) {
        // Returns the first event of the requested type; if none arrived, the test fails with an
        // AssertionError naming the missing type.
        for (Object event : events) if (type.isInstance(event)) return type.cast(event);
        throw new AssertionError("no " + type.getSimpleName());
    }
}
