/*
 * Tests of the app's first screen: with the policy accepted and a key selected it opens the key
 * screen and finishes itself; launched with false it shows a dialog, starts no activity, and
 * finishes only once the dialog's positive button is clicked.
 */
package ru.gardavex.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.gardavex.key.di.DIContext;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void withKeySelectedOpensKeyScreen() throws Exception {
        DIContext.instance().app().privacyStore().setPrivacyPolicyShown(true);
        DIContext.instance().app().appStore().setSelected("00:11:22:33:44:55", false);

        Activity welcome = AppStartTest.launch();

        assertEquals(DeviceActivity.class, AppStartTest.next(welcome).getClass());
        // The welcome screen is finishing, so Back from the key screen does not return to it.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withoutBleShowsNotSupportedAndFinishes() throws Exception {
        Activity welcome = AppStartTest.launch(false);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // getNextStartedActivity is null: nothing was started while the dialog shows.
        assertTrue(shadowOf(welcome).getNextStartedActivity() == null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posted, including the finish checked next.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
    }
}
