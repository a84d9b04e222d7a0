/*
 * Logs to standard output and standard error, prefixing each line with a minute:second.millis
 * timestamp from the injected TimeProvider and the calling thread's name and id. Filtering happens
 * inside this class against a fixed minimum level, since isLoggable accepts everything. Error and
 * wtf lines go to System.err, the rest to System.out.
 */
package ru.gardavex.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.gardavex.core.TimeProvider;
import ru.gardavex.core.TimeProviderJava;

public class JavaLogAdapter implements Log {

    private final SimpleDateFormat df;
    private final TimeProvider timeProvider;
    /**
     * Minimum priority to print, compared against the Log constants.
     */
    private final int level;

    public JavaLogAdapter(int level, TimeProvider timeProvider) {
        // SimpleDateFormat is not thread-safe, and this one instance is shared by every logging
        // thread, so outLog and errLog are synchronized.
        this.df = new SimpleDateFormat("mm:ss.SSS", Locale.ENGLISH);
        this.level = level;
        this.timeProvider = timeProvider;
    }

    public JavaLogAdapter(int level) {
        this(level, new TimeProviderJava());
    }

    @Override
    public void v(String tag, String format, Object... params) {
        // A call is printed when the configured level is at or below its priority; level INFO (4)
        // drops v and d but prints i, w and e.
        if (level <= Log.VERBOSE) {
            logV(tag, String.format(format, params));
        }
    }

    @Override
    public void d(String tag, String format, Object... params) {
        if (level <= Log.DEBUG) {
            logD(tag, String.format(format, params));
        }
    }

    @Override
    public void i(String tag, String format, Object... params) {
        if (level <= Log.INFO) {
            logI(tag, String.format(format, params));
        }
    }

    @Override
    public void w(String tag, String format, Object... params) {
        if (level <= Log.WARN) {
            logW(tag, String.format(format, params));
        }
    }

    @Override
    public void e(String tag, String format, Object... params) {
        if (level <= Log.ERROR) {
            logE(tag, String.format(format, params));
        }
    }

    @Override
    public void e(String tag, Throwable e, String format, Object... params) {
        if (level <= Log.ERROR) {
            logE(tag, String.format(format, params));
            // The stack trace goes to System.err after the message line.
            e.printStackTrace();
        }
    }

    /**
     * Both wtf overloads ignore the level, so they print even at the highest threshold.
     */
    @Override
    public void wtf(String tag, String format, Object... params) {
        logE(tag, String.format(format, params));
    }

    @Override
    public void wtf(String tag, Throwable e, String format, Object... params) {
        logWTF(tag, String.format(format, params));
        e.printStackTrace();
    }

    @Override
    public void println(int priority, String tag, String msg) {
        // The numeric priority becomes the level label, e.g. [3/Tag] for DEBUG.
        if (level <= priority) {
            outLog(String.valueOf(priority), tag, msg);
        }
    }

    private void logV(String tag, String msg) {
        outLog("V", tag, msg);
    }

    private void logD(String tag, String msg) {
        outLog("D", tag, msg);
    }

    private void logI(String tag, String msg) {
        outLog("I", tag, msg);
    }

    private void logW(String tag, String msg) {
        outLog("W", tag, msg);
    }

    private void logE(String tag, String msg) {
        errLog("E", tag, msg);
    }

    private void logWTF(String tag, String msg) {
        errLog("WTF", tag, msg);
    }

    private synchronized void outLog(String lvl, String tag, String msg) {
        // A line looks like 07:42.015 (main:1) [D/Tag]: message; the hour is not shown, so
        // timestamps repeat every hour.
        String time = df.format(new Date(timeProvider.now()));
        Thread t = Thread.currentThread();
        String thread = String.format("%s:%s", t.getName(), t.getId());
        System.out.println(String.format("%s (%s) [%s/%s]: %s", time, thread, lvl, tag, msg));
    }

    private synchronized void errLog(String lvl, String tag, String msg) {
        String time = df.format(new Date(timeProvider.now()));
        Thread t = Thread.currentThread();
        String thread = String.format("%s:%s", t.getName(), t.getId());
        System.err.println(String.format("%s (%s) [%s/%s]: %s", time, thread, lvl, tag, msg));
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // Returning true lets SLog's isLoggable gate pass every call through, so the level checks
        // above decide what is printed.
        return true;
    }
}
