package ru.gardavex.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Демо-менеджер для приложения на основе SharedPreferences.
 */
public class DemoManagerImpl implements DemoManager {

    private static final String STARLINE_CORE_MODE_DEMO = "starline_core_mode_demo";
    private static final String STARLINE_CORE_MODE = "starline_core_mode";

    private SharedPreferences demoPref;

    public DemoManagerImpl(Context context) {
        // Uses the same preferences file and key as DemoUtil, so both share one stored flag.
        demoPref = context.getSharedPreferences(STARLINE_CORE_MODE, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isDemoEnabled() {
        return demoPref.getBoolean(STARLINE_CORE_MODE_DEMO, false);
    }

    @Override
    public boolean setDemoEnabled(boolean demo) {
        // commit() writes synchronously and returns whether the write succeeded.
        return demoPref.edit().putBoolean(STARLINE_CORE_MODE_DEMO, demo).commit();
    }
}
