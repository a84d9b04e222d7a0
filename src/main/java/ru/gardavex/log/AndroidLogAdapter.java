/*
 * Sends SLog calls to the Android system log, applying String.format to the format and parameters
 * after ArgsConverter has turned array parameters into readable strings. isLoggable defers to the
 * platform's per-tag level check, and println passes the message through without formatting.
 */
package ru.gardavex.log;

public class AndroidLogAdapter implements Log {

    @Override
    public boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    @Override
    public void v(String tag, String format, Object... params) {
        // Must run before String.format because it rewrites the params array in place, so a byte[]
        // argument for %s prints as its hex string instead of an array identity like [B@1a2b.
        ArgsConverter.convert(params);
        android.util.Log.v(tag, String.format(format, params));
    }

    @Override
    public void d(String tag, String format, Object... params) {
        ArgsConverter.convert(params);
        android.util.Log.d(tag, String.format(format, params));
    }

    @Override
    public void i(String tag, String format, Object... params) {
        ArgsConverter.convert(params);
        android.util.Log.i(tag, String.format(format, params));
    }

    @Override
    public void w(String tag, String format, Object... params) {
        ArgsConverter.convert(params);
        android.util.Log.w(tag, String.format(format, params));
    }

    @Override
    public void e(String tag, String format, Object... params) {
        ArgsConverter.convert(params);
        android.util.Log.e(tag, String.format(format, params));
    }

    @Override
    public void e(String tag, Throwable e, String format, Object... params) {
        ArgsConverter.convert(params);
        android.util.Log.e(tag, String.format(format, params), e);
    }

    @Override
    public void wtf(String tag, String format, Object... params) {
        ArgsConverter.convert(params);
        android.util.Log.v(tag, String.format(format, params));
    }

    @Override
    public void wtf(String tag, Throwable e, String format, Object... params) {
        ArgsConverter.convert(params);
        android.util.Log.v(tag, String.format(format, params), e);
    }

    @Override
    public void println(int priority, String tag, String msg) {
        // No conversion is needed here because the message is already a finished string.
        android.util.Log.println(priority, tag, msg);
    }
}
