package ru.gardavex.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: Robolectric creates the application class named in the
 * manifest, and the launcher activity comes from the manifest's MAIN/LAUNCHER entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * On a phone with BLE, the launcher activity, started without arguments, after the manifest's
     * content providers, which Android creates with the application and Robolectric does not.
     */
    static Activity launch() throws Exception {
        return launch(true);
    }

    static Activity launch(boolean ble) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is set before anything starts, so launch(false) takes the path for a phone
        // without BLE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        // GET_PROVIDERS fills info.providers, and GET_META_DATA gives each ProviderInfo its
        // meta-data.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        // Providers are created before the activity, as Android does with the application.
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The intent the given activity starts next, waiting for the app's background thread. */
    static Intent nextIntent(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Polls up to 100 times, 20 ms apart (about 2 seconds), idling the main looper so that
        // work posted from the background reaches it. Returns null if nothing was started.
        for (int i = 0; intent == null && i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** Starts the activity the given one starts next. */
    static Activity next(Activity from) throws Exception {
        Intent intent = nextIntent(from);
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void firstStartShowsPrivacyAndAcceptingGoesOnToStartScreen() throws Exception {
        // Robolectric created the application class named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof KeyApplication);
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        // The welcome screen finishes itself once it has sent the user on.
        assertTrue(welcome.isFinishing());

        Activity privacy = next(welcome);
        assertTrue(privacy instanceof PrivacyActivity);
        privacy.findViewById(R.id.privacy_accept).performClick();
        assertTrue(privacy.isFinishing());

        // Two hops: the activity started after acceptance starts the start screen in turn.
        Activity start = next(next(privacy));
        assertEquals(StartScreenActivity.class, start.getClass());
    }
}
