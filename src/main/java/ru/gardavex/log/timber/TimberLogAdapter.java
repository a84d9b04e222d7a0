/*
 * Implements the Log interface by forwarding each call to Timber under the given tag, after
 * checking an on/off table per priority held by this instance. Every method except the two wtf
 * variants is gated by isLoggable, and args go through ArgsConverter.convert only after that check
 * passes. Static helpers manage Timber's global tree list, so planted trees receive output from
 * every adapter instance.
 */
package ru.gardavex.log.timber;

import java.util.List;

import ru.gardavex.log.ArgsConverter;
import ru.gardavex.log.Log;

import timber.log.Timber;

public class TimberLogAdapter implements Log {

    // Indexed by android.util.Log priority
    private final boolean[] levelMap = new boolean[]{
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true
    };

    /**
     * Trees go into Timber's process-wide forest, so they serve every adapter instance and are
     * what TimberLogInteractor searches.
     */
    public static void plant(Timber.Tree... trees) {
        Timber.plant(trees);
    }

    public static void uprootAll() {
        Timber.uprootAll();
    }

    public static List<Timber.Tree> forest() {
        return Timber.forest();
    }

    public void setLoggable(String tag, int level, boolean isLoggable) {
        // The tag is ignored, so the flag applies to every tag at that priority; for example
        // setLoggable(t, Log.DEBUG, false) clears index 3, and a level outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        levelMap[level] = isLoggable;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return levelMap[level];
    }

    @Override
    public void v(String tag, String message, Object... args) {
        if (isLoggable(tag, android.util.Log.VERBOSE)) {
            ArgsConverter.convert(args);
            Timber.tag(tag).v(message, args);
        }
    }

    @Override
    public void d(String tag, String message, Object... args) {
        if (isLoggable(tag, android.util.Log.DEBUG)) {
            ArgsConverter.convert(args);
            Timber.tag(tag).d(message, args);
        }
    }

    @Override
    public void i(String tag, String message, Object... args) {
        if (isLoggable(tag, android.util.Log.INFO)) {
            ArgsConverter.convert(args);
            Timber.tag(tag).i(message, args);
        }
    }

    @Override
    public void w(String tag, String message, Object... args) {
        if (isLoggable(tag, android.util.Log.WARN)) {
            ArgsConverter.convert(args);
            Timber.tag(tag).w(message, args);
        }
    }

    @Override
    public void e(String tag, String message, Object... args) {
        if (isLoggable(tag, android.util.Log.ERROR)) {
            ArgsConverter.convert(args);
            Timber.tag(tag).e(message, args);
        }
    }

    @Override
    public void e(String tag, Throwable t, String message, Object... args) {
        if (isLoggable(tag, android.util.Log.ERROR)) {
            ArgsConverter.convert(args);
            Timber.tag(tag).e(t, message, args);
        }
    }

    @Override
    public void wtf(String tag, String message, Object... args) {
        // No level check here, so wtf output always reaches Timber whatever setLoggable stored for
        // ASSERT.
        ArgsConverter.convert(args);
        Timber.tag(tag).wtf(message, args);
    }

    @Override
    public void wtf(String tag, Throwable t, String message, Object... args) {
        ArgsConverter.convert(args);
        Timber.tag(tag).wtf(t, message, args);
    }

    @Override
    public void println(int level, String tag, String message) {
        if (isLoggable(tag, level)) {
            // The message goes to Timber as is, with no args and no conversion.
            Timber.tag(tag).log(level, message);
        }
    }

}
