/*
 * Static front for logging: every call goes to a swappable Log implementation, defaulting to the
 * Android adapter, and report forwards throwables to an optional Reporter. Leveled calls first ask
 * the implementation's isLoggable. With the Android adapter the system's per-tag level decides,
 * while the Java adapter accepts every call and filters by its own level.
 */
package ru.gardavex.log;

/**
 * Обертка для android.util.Log, чтобы логи можно было выводить и из приложения на Java.
 */
public class SLog {

    private static Log impl = new AndroidLogAdapter();
    private static Reporter reporter;

    /**
     * Replaces the implementation for all later calls from any class; setReporter likewise
     * replaces the reporter, and null turns reporting off.
     */
    public static void setLog(Log log) {
        impl = log;
    }

    public static void setReporter(Reporter rep) {
        reporter = rep;
    }

    public static void v(String tag, String format, Object... parameters) {
        if (impl.isLoggable(tag, Log.VERBOSE))
            impl.v(tag, format, parameters);
    }

    public static void d(String tag, String format, Object... parameters) {
        if (impl.isLoggable(tag, Log.DEBUG))
            impl.d(tag, format, parameters);
    }

    public static void i(String tag, String format, Object... parameters) {
        if (impl.isLoggable(tag, Log.INFO))
            impl.i(tag, format, parameters);
    }

    public static void w(String tag, String format, Object... parameters) {
        if (impl.isLoggable(tag, Log.WARN))
            impl.w(tag, format, parameters);
    }

    public static void e(String tag, String format, Object... parameters) {
        if (impl.isLoggable(tag, Log.ERROR))
            impl.e(tag, format, parameters);
    }

    public static void e(String tag, Throwable e, String format, Object... parameters) {
        if (impl.isLoggable(tag, Log.ERROR))
            impl.e(tag, e, format, parameters);
    }

    public static void println(int priority, String tag, String msg) {
        if (impl.isLoggable(tag, priority))
            impl.println(priority, tag, msg);
    }

    /**
     * wtf skips the isLoggable gate, so it always reaches the implementation.
     */
    public static void wtf(String tag, String format, Object... parameters) {
        impl.wtf(tag, format, parameters);
    }

    public static void wtf(String tag, Throwable e, String format, Object... parameters) {
        impl.wtf(tag, e, format, parameters);
    }

    /**
     * Передает ошибку в {@link Reporter}, если он установлен.
     *
     * @param e ошибка для отчета
     */
    public static void report(Throwable e) {
        // Copying the field to a local first means a setReporter(null) from another thread between
        // the check and the call cannot cause a NullPointerException.
        Reporter reporter = SLog.reporter;
        if (reporter != null) {
            reporter.report(e);
        }
    }
}
