/*
 * Pins down four small core utilities: IntArray clearing itself at capacity, removing the last
 * entry from a delimited list, reading a stream whose data arrives late, and the demo-mode flag
 * that the manager sets and the utility reads back.
 */
package ru.gardavex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

    @Test
    public void intArrayClearsWhenItsOwnCapacityIsFull() {
        IntArray small = new IntArray(3);
        // With room for three, the four adds leave only the last value, 4, because the array is
        // cleared once it is full.
        for (int i = 1; i <= 4; i++) small.add(i);
        assertEquals(1, small.size());
        assertEquals(4, small.get(0));

        IntArray large = new IntArray(12);
        // Eleven adds stay below a capacity of twelve, so nothing is cleared and the first value
        // is still 1.
        for (int i = 1; i <= 11; i++) large.add(i);
        assertEquals(11, large.size());
        assertEquals(1, large.get(0));
    }

    @Test
    public void removingTheOnlyEntryLeavesAnEmptyList() {
        assertEquals("", StringUtil.removeEntry("a", "a", ","));
    }

    @Test
    public void streamIsReadToItsEndThoughDataComesLate() throws Exception {
        PipedOutputStream out = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(out);
        Thread writer = new Thread(() -> {
            try {
                Thread.sleep(200);
                out.write("late\n".getBytes());
                // Closing the pipe gives read the end of stream it reaches; the expected result
                // has no trailing newline.
                out.close();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        writer.start();
        // The writer sleeps 200 ms first, so read has to wait on the empty pipe instead of
        // returning early with nothing.
        assertEquals("late", IOUtil.read(in));
        writer.join();
    }

    @Test
    public void demoModeSetThroughTheManagerIsSeenByTheUtility() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(DemoUtil.isDemoMode(app));
        new DemoManagerImpl(app).setDemoEnabled(true);
        assertTrue(DemoUtil.isDemoMode(app));
    }
}
