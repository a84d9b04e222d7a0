package ru.gardavex.core;

import android.content.Context;

/**
 * Демо режим старлайн приложения.
 */
public class DemoUtil {
    public static final Long DEMO_USER_ID = -2L;
    public static final String STARLINE_CORE_MODE = "starline_core_mode";
    public static final String STARLINE_CORE_MODE_DEMO = "starline_core_mode_demo";
    public static final String DEMO_USERNAME = "demo";
    public static final String DEMO_PASSWORD = "demo";

    /**
     * The value last read or written; every read takes it from the preferences again, so writes
     * made through DemoManagerImpl are seen.
     */
    private static Boolean isDemoMode;

    public static boolean isDemoMode(Context context) {
        // A null context gives false and leaves the cache untouched.
        if (context == null) return false;

        isDemoMode = context.getSharedPreferences(STARLINE_CORE_MODE, Context.MODE_PRIVATE)
                .getBoolean(STARLINE_CORE_MODE_DEMO, false);

        return isDemoMode;
    }

    public static void setDemoMode(Context context, boolean demo) {
        if (context == null) return;

        // The cache is set before the write, so it holds the new value even if commit fails.
        isDemoMode = demo;
        context.getSharedPreferences(STARLINE_CORE_MODE, Context.MODE_PRIVATE)
                .edit().putBoolean(STARLINE_CORE_MODE_DEMO, demo).commit();
    }
}
