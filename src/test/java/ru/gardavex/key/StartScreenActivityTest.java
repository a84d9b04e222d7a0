/*
 * Checks that the start screen's search button opens the search screen, starting from a launch
 * with the privacy policy already accepted and no key selected; AppStartTest.next gives the
 * activity that the given one started.
 */
package ru.gardavex.key;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.gardavex.key.di.DIContext;

@RunWith(RobolectricTestRunner.class)
public class StartScreenActivityTest {

    /** From the app's start with the policy accepted and no key selected. */
    static Activity startScreen() throws Exception {
        DIContext.instance().app().privacyStore().setPrivacyPolicyShown(true);
        return AppStartTest.next(AppStartTest.launch());
    }

    @Test
    public void searchButtonOpensSearchScreen() throws Exception {
        Activity start = startScreen();
        // The start screen must be what the launch leads to, or the click below would act on
        // another screen.
        assertEquals(StartScreenActivity.class, start.getClass());

        start.findViewById(R.id.start_search).performClick();

        assertEquals(SearchActivity.class, AppStartTest.next(start).getClass());
    }
}
