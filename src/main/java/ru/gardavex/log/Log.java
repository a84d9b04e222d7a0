/*
 * Logging contract that SLog delegates to, with one method per priority, overloads taking a
 * Throwable, and a raw println.
 */
package ru.gardavex.log;

public interface Log {

    /**
     * Aliases of the platform priorities, VERBOSE 2 up to ASSERT 7, so adapters can compare levels
     * with <= and println priorities match the system log.
     */
    int VERBOSE = android.util.Log.VERBOSE;
    int DEBUG = android.util.Log.DEBUG;
    int INFO = android.util.Log.INFO;
    int WARN = android.util.Log.WARN;
    int ERROR = android.util.Log.ERROR;
    int ASSERT = android.util.Log.ASSERT;

    boolean isLoggable(String tag, int level);

    void v(String tag, String format, Object... parameters);

    void d(String tag, String format, Object... parameters);

    void i(String tag, String format, Object... parameters);

    void w(String tag, String format, Object... parameters);

    void e(String tag, String format, Object... parameters);

    void e(String tag, Throwable e, String format, Object... parameters);

    void wtf(String tag, String format, Object... parameters);

    void wtf(String tag, Throwable e, String format, Object... parameters);

    void println(int priority, String tag, String msg);

}
