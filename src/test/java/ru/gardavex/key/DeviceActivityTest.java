/*
 * Drives the key screen directly. The app's start routes to the screen, which is given a ready
 * state, and its interactor is swapped for a recording proxy before its button is pressed and
 * held. The assertions fix the order and contents of the button calls: one down, one hold carrying
 * the milliseconds since the press, and an up carrying the length of the press.
 */
package ru.gardavex.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.gardavex.ble.s6.state.StateReady;
import ru.gardavex.key.di.DIContext;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    @Test
    public void showsStateAndTurnsTouchIntoDownHoldUp() throws Exception {
        // A shown privacy policy and a selected key make the app's start lead straight to
        // DeviceActivity, which the cast below relies on.
        DIContext.instance().app().privacyStore().setPrivacyPolicyShown(true);
        DIContext.instance().app().appStore().setSelected("00:11:22:33:44:55", false);
        DeviceActivity device = (DeviceActivity) AppStartTest.next(AppStartTest.launch());

        device.initState(new StateReady("00:11:22:33:44:55"));
        assertEquals(device.getString(R.string.state_ready),
                ((TextView) device.findViewById(R.id.search_device_name)).getText().toString());

        // what the presenter sends on to the key
        List<String> sent = new ArrayList<>();
        // The proxy answers every call with null and records each one as its method name plus the
        // arguments as Arrays.toString prints them, for example sendBtnUp[700].
        device.getPresenter().deviceInteractor = (DeviceInteractor) Proxy.newProxyInstance(
                DeviceInteractor.class.getClassLoader(), new Class<?>[]{DeviceInteractor.class},
                (proxy, method, args) -> {
                    sent.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        View btn = device.findViewById(R.id.btn);
        long down = SystemClock.uptimeMillis();
        btn.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper by 600 ms lets exactly one 500 ms hold fire before the
        // release; a second hold would fall due at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        btn.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 10, 10, 0));

        // one hold while held (sent every 500 ms, with the time since the press), then the release
        assertEquals(3, sent.size());
        assertEquals("sendBtnDown", sent.get(0));
        // Strips the wrapper from an entry such as sendBtnHold[500], leaving just the number; an
        // entry in any other form makes parseLong throw.
        long hold = Long.parseLong(sent.get(1).replaceAll("sendBtnHold\\[(\\d+)]", "$1"));
        assertTrue(hold >= 500 && hold < 600);
        assertEquals("sendBtnUp[700]", sent.get(2));
    }
}
