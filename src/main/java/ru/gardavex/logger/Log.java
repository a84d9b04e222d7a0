/*
 * Wraps android.util.Log with static helpers that log either under a fixed default tag or under a
 * tag the caller passes. Every message except those from sout is prefixed with the caller's class,
 * method and line, in the form "[Foo:bar:42]: ". The prefix comes from walking the current
 * thread's stack in getLocation.
 */
package ru.gardavex.logger;

import android.text.TextUtils;

public class Log {
    private final static String DEFAULT_TAG = "SLAndroidApp";

    /**
     * Writes straight to standard output, with no tag and no caller prefix.
     */
    public static void sout(String msg) {
        System.out.println(msg);
    }

    public static void v(String msg) {
        android.util.Log.v(DEFAULT_TAG, getLocation() + msg);
    }

    public static void d(String msg) {
        android.util.Log.d(DEFAULT_TAG, getLocation() + msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, getLocation() + msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, getLocation() + msg);
    }

    public static void i(String msg) {
        android.util.Log.i(DEFAULT_TAG, getLocation() + msg);
    }

    public static void w(String msg) {
        android.util.Log.w(DEFAULT_TAG, getLocation() + msg);
    }

    public static void e(String msg) {
        android.util.Log.e(DEFAULT_TAG, getLocation() + msg);
    }

    /**
     * The caller location alone becomes the message, and the throwable is handed to
     * android.util.Log, which appends its stack trace.
     */
    public static void e(Throwable t) {
        android.util.Log.e(DEFAULT_TAG, getLocation(), t);
    }

    public static void e(String tag, Throwable t) {
        android.util.Log.e(tag, getLocation(), t);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, getLocation() + msg);
    }

    // Describes the first stack frame after the frames of this logger class.
    private static String getLocation() {
        final String logClassName = Log.class.getName();
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        // Frames are skipped until one belonging to this class appears, which passes over the
        // stack-walking frames above it; the first later frame outside this class is taken as the
        // caller.
        boolean found = false;
        for (int i = 0; i < traces.length; i++) {
            StackTraceElement trace = traces[i];
            try {
                if (found) {
                    // startsWith also counts any class whose name begins with this class's name,
                    // such as a nested class, as a logger frame.
                    if (!trace.getClassName().startsWith(logClassName)) {
                        return "[" + getClassName(Class.forName(trace.getClassName())) + ":" + trace.getMethodName() + ":"
                                + trace.getLineNumber() + "]: ";
                    }
                } else if (trace.getClassName().startsWith(logClassName)) {
                    found = true;
                }
            } catch (ClassNotFoundException e) {
                // frames whose class cannot be loaded are skipped
            }
        }
        // Returned when no caller frame is found, or when the class of every frame after the
        // logger frames fails to load.
        return "[]: ";
    }

    /**
     * Anonymous classes have an empty simple name, so the enclosing class is tried instead; an
     * anonymous listener declared in Foo yields "Foo". Running out of enclosing classes gives an
     * empty string.
     */
    private static String getClassName(Class<?> cls) {
        if (cls != null) {
            if (!TextUtils.isEmpty(cls.getSimpleName())) {
                return cls.getSimpleName();
            }
            return getClassName(cls.getEnclosingClass());
        }
        return "";
    }
}
