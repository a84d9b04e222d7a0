/*
 * End-to-end Robolectric tests of the key app in support mode against StandInKey, which the
 * Pairing shadow lets the app bond with. Each test starts the app (or a preset selection), moves
 * between screens with AppStartTest, and checks both the views and the states the DeviceInteractor
 * publishes. setUp switches Bluetooth on, powers the key and records every state; tearDown stops
 * the interactor and closes the key. The key answers on its own thread in real time, so every
 * check polls through waitFor, which idles the main looper between tries until a deadline.
 */
package ru.gardavex.key;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ru.gardavex.ble.s6.DeviceStore;
import ru.gardavex.ble.s6.DeviceStoreImpl;
import ru.gardavex.ble.s6.state.State;
import ru.gardavex.ble.s6.state.StateIdle;
import ru.gardavex.ble.s6.state.StateLogin;
import ru.gardavex.ble.s6.state.StateReady;
import ru.gardavex.ble.s6.state.StateRegCompleted;
import ru.gardavex.ble.s6.state.StateRegFailed;
import ru.gardavex.ble.s6.state.StateRegInProgress;
import ru.gardavex.key.di.AppComponent;
import ru.gardavex.key.di.DIContext;
import stubs.key.StandInKey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The key in support mode, each job from the app's start, against the stand-in key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInKey.Pairing.class)
public class SupportKeyTest {
    static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Copy-on-write because the subscription appends states while the test thread streams,
     * searches and indexes the list.
     */
    private final List<State> states = new CopyOnWriteArrayList<>();
    private Application app;
    private StandInKey key;
    private DeviceInteractor deviceInteractor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bluetoothOn(app);
        // on() advertises every 100 ms from the key's radio thread, so a scan the app starts later
        // still sees the key.
        key = new StandInKey(ADDRESS, "Key 1", "SN0042").on();
        deviceInteractor = DIContext.instance().app().getDeviceInteractor();
        // Subscribing before any screen starts keeps the whole sequence from the first state,
        // which the ordering checks rely on.
        deviceInteractor.observeState().subscribe(states::add);
    }

    @After
    public void tearDown() {
        // The interactor stops while the key still runs; closing the key then shuts its radio,
        // after which its scheduled tasks are dropped without error.
        deviceInteractor.stop();
        key.close();
    }

    @Test
    public void searchListsKeyWithItsBondState() throws Exception {
        RecyclerView list = openSearch();
        assertEquals("Key 1", ((TextView) row(list).findViewById(R.id.name)).getText().toString());
        assertEquals(app.getString(R.string.bond_none), bondText(list));

        // createBond goes through the Pairing shadow: BONDING, then BONDED about 150 ms later,
        // each broadcast on the main looper, which is what updates the row's bond text.
        key.device().createBond();
        waitFor(() -> app.getString(R.string.bond_bonded).equals(bondText(list)), 5_000);
    }

    @Test
    public void selectingUnbondedKeyRegistersItAndOpensKeyScreen() throws Exception {
        selectKey();
        waitFor(() -> states.stream().anyMatch(s -> s instanceof StateRegCompleted), 10_000);
        // Registration must pass through RegInProgress before RegCompleted in the recorded
        // sequence.
        assertTrue(states.indexOf(new StateRegInProgress(ADDRESS)) < states.indexOf(new StateRegCompleted(ADDRESS)));
        assertTrue(key.isRegistered());
    }

    @Test
    public void loginReachesReadyAndKeyScreenShowsEachModeOfTheKey() throws Exception {
        // App and key both start as registered, so the app must log in rather than register, as
        // the RegInProgress check below confirms.
        DeviceActivity screen = startRegistered();
        waitFor(() -> states.contains(new StateReady(ADDRESS)), 15_000);
        assertTrue(states.contains(new StateLogin(ADDRESS)));
        assertFalse(states.contains(new StateRegInProgress(ADDRESS)));
        // The key starts in GREEN mode, so the first status it indicates after login must show the
        // green drawable.
        waitFor(() -> shownMode(screen) == R.drawable.green, 5_000);
        byte[] modes = {StandInKey.YELLOW, StandInKey.RED, StandInKey.GREY};
        int[] shown = {R.drawable.yellow, R.drawable.red, R.drawable.grey};
        for (int i = 0; i < modes.length; i++) {
            key.setMode(modes[i], true);
            // Copied into an effectively final local so the lambda can capture it; each setMode
            // indicates the new status to the logged-in phone.
            int expected = shown[i];
            waitFor(() -> shownMode(screen) == expected, 5_000);
        }
    }

    @Test
    public void buttonTouchReachesKeyAsDownHoldUp() throws Exception {
        DeviceActivity screen = startRegistered();
        waitFor(() -> states.contains(new StateReady(ADDRESS)), 15_000);
        List<byte[]> writes = key.controlWrites();
        int first = writes.size();
        long down = SystemClock.uptimeMillis();
        screen.btn.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // idleFor advances the main looper's clock 500 ms and runs the hold frames that fall due;
        // SystemClock.uptimeMillis follows that clock, so up - down is the simulated hold time.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(500));
        long up = SystemClock.uptimeMillis();
        screen.btn.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 0, 0, 0));
        // Waits for more than two frames since the touch began, the last being the release (second
        // byte 0x02): a down, at least one hold, and the release.
        waitFor(() -> writes.size() > first + 2 && writes.get(writes.size() - 1)[1] == 0x02, 5_000);

        // The press is the two-byte frame F0 00.
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x00}, writes.get(first));
        for (byte[] hold : writes.subList(first + 1, writes.size() - 1)) {
            assertArrayEquals(new byte[]{(byte) 0xF0, 0x01}, Arrays.copyOf(hold, 2));
            // Each hold frame is F0 01 plus a 4-byte little-endian elapsed time, at least 500 ms
            // and at most the whole hold.
            assertTrue(hold.length == 6 && timeDelta(hold) >= 500 && timeDelta(hold) <= up - down);
        }
        byte[] release = writes.get(writes.size() - 1);
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x02}, Arrays.copyOf(release, 2));
        // The release carries the exact hold time, e.g. 500 when up is 500 ms after down.
        assertEquals(up - down, timeDelta(release));
    }

    @Test
    public void keyThatDoesNotAnswerEndsInRegFailedThenIdle() throws Exception {
        // A key that does not answer takes no connection and sends nothing, so registration can
        // only end by the app giving up, hence the long wait below.
        key.setAnswering(false);
        DeviceActivity screen = selectKey();
        waitFor(() -> states.contains(new StateRegFailed(ADDRESS)), 45_000);
        String idle = app.getString(R.string.state_idle);
        // After the failure the search-state label must come back to the idle text, the last
        // recorded state must be idle, and the key screen must stay open.
        waitFor(() -> idle.equals(screen.searchState.getText().toString()), 5_000);
        assertEquals(StateIdle.INSTANCE, states.get(states.size() - 1));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logoutReturnsToSearchWithNothingSelected() throws Exception {
        DeviceActivity screen = startRegistered();
        waitFor(() -> states.contains(new StateReady(ADDRESS)), 15_000);
        // Logout from the menu must start the search screen, finish the key screen, clear the
        // selection, drop the GATT link and remove the registration.
        shadowOf(screen).clickMenuItem(R.id.action_logout);

        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        AppStore appStore = DIContext.instance().app().appStore();
        waitFor(() -> appStore.getSelected() == null && !key.connected(), 5_000);
        // A new DeviceStoreImpl over the same app reports the address as no longer registered.
        assertFalse(new DeviceStoreImpl(app).isRegistered(ADDRESS));
    }

    /** A phone with Bluetooth LE, switched on, that granted the app what it asks for. */
    static void bluetoothOn(Application app) {
        // Without the BLE feature or with the adapter off the key never advertises: its advertise
        // step returns early when the adapter is disabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Starts the app with nothing selected, goes on to the search and waits until it lists the key. */
    static RecyclerView openSearch() throws Exception {
        DIContext.instance().app().privacyStore().setPrivacyPolicyShown(true);
        Activity start = AppStartTest.next(AppStartTest.launch());
        start.findViewById(R.id.start_search).performClick();
        RecyclerView list = AppStartTest.next(start).findViewById(R.id.scan_results);
        waitFor(() -> list.getAdapter().getItemCount() == 1, 5_000);
        return list;
    }

    /** Taps the key in the search list and opens the screen the app asks for. */
    static DeviceActivity selectKey() throws Exception {
        RecyclerView list = openSearch();
        row(list).performClick();
        // The list's context is the search activity, so next gives the screen it opened after the
        // tap.
        return (DeviceActivity) AppStartTest.next((Activity) list.getContext());
    }

    /** Starts the app and the key as an earlier registration left them: the app opens the key screen. */
    private DeviceActivity startRegistered() throws Exception {
        DeviceStore deviceStore = new DeviceStoreImpl(app);
        // Both sides are preset: the app marks the address registered and the key stores the same
        // app id, so the app's login frame matches and is acked.
        deviceStore.setRegistered(ADDRESS, true);
        key.registeredWith(deviceStore.obtainAppId().getValue());
        return startSelected(false);
    }

    /** Starts the app with the key already selected: it opens the key screen. */
    static DeviceActivity startSelected(boolean hid) throws Exception {
        AppComponent component = DIContext.instance().app();
        component.privacyStore().setPrivacyPolicyShown(true);
        // Blocks until setSelected emits, so the selection is stored before the launch reads it.
        component.getDeviceInteractor().setSelected(ADDRESS, hid).toBlocking().first();
        return (DeviceActivity) AppStartTest.next(AppStartTest.launch());
    }

    static View row(RecyclerView list) {
        // A RecyclerView creates its rows only when measured and laid out; an exact 1000 x 1000
        // area makes the first row exist, and getChildAt(0) gives null on an empty list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(0);
    }

    private static String bondText(RecyclerView list) {
        return ((TextView) row(list).findViewById(R.id.bond)).getText().toString();
    }

    private static int shownMode(DeviceActivity screen) {
        // The resource id the shown drawable was created from, compared with R.drawable ids.
        return shadowOf(screen.modeView.getDrawable()).getCreatedFromResId();
    }

    private static int timeDelta(byte[] frame) {
        // Bytes 2 to 5 as a little-endian int: F4 01 00 00 reads as 500.
        return ByteBuffer.wrap(frame, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due, then sleeps 10 ms so the key's radio thread,
        // which schedules in real time, can make progress.
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is in wall-clock time, not the looper's clock; a condition already true
        // returns at once without idling.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
        }
    }
}
