/*
 * Gives haptic feedback on connection events through the system vibrator, which is looked up once
 * in the constructor. A connect gives a single 200 ms buzz, and a disconnect gives a two-pulse
 * pattern.
 */
package ru.gardavex.ble.s6;

import android.content.Context;
import android.os.Vibrator;

public class VibroManagerImpl implements VibroManager {

    private static final int NO_REPEAT = -1;
    private static final long SHORT = 100L;
    private static final long WAIT = SHORT;
    private static final int VIBRO_TIME = 200;
    /**
     * The pattern alternates off and on times in ms: start at once, buzz 100, pause 100, buzz 100.
     * Index -1 plays it only once.
     */
    private static final long[] PATTERN_DISCONNECTED = new long[] { 0, SHORT, WAIT, SHORT };
    private final Vibrator vibrator;

    public VibroManagerImpl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void vibrateConnected() {
        vibrator.vibrate(VIBRO_TIME);
    }

    @Override
    public void vibrateDisconnected() {
        vibrator.vibrate(PATTERN_DISCONNECTED, NO_REPEAT);
    }
}
