/*
 * Stand-in for TrueTime's TrueTimeExt, which no package registry serves: only the members that
 * sdk/time/TimeProviderNtp.kt calls. The NTP query is real (commons-net's NTP client); the clock
 * offset it finds is kept in memory and, with a shared preferences cache, across restarts.
 */
package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;

public class TrueTimeExt {

    private static final String PREFS = "truetime_ext";
    private static final String KEY_OFFSET = "offset";

    private static volatile Long offset;

    private SharedPreferences cache;
    private String ntpHost = "pool.ntp.org";
    private int connectionTimeout = 30_000;
    private int serverResponseDelayMax = 5_000;
    private boolean loggingEnabled;

    public static TrueTimeExt build() {
        return new TrueTimeExt();
    }

    public static boolean isInitialized() {
        return offset != null;
    }

    /** NTP time in ms; throws until a query has succeeded. */
    public static long now() {
        Long current = offset;
        if (current == null) {
            throw new IllegalStateException("TrueTime was not initialized successfully yet");
        }
        // Follows the wall clock, unlike TrueTime, which counts from uptime at the query; changing
        // the clock afterwards shifts this result.
        return System.currentTimeMillis() + current;
    }

    public TrueTimeExt withSharedPreferencesCache(Context context) {
        cache = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return this;
    }

    public TrueTimeExt withNtpHost(String host) {
        ntpHost = host;
        return this;
    }

    public TrueTimeExt withLoggingEnabled(Boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    public TrueTimeExt withConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
        return this;
    }

    public TrueTimeExt withServerResponseDelayMax(int delay) {
        serverResponseDelayMax = delay;
        return this;
    }

    /** Uses the cached offset if there is one, else queries the NTP host. */
    public void initialize() throws IOException {
        if (offset == null && cache != null && cache.contains(KEY_OFFSET)) {
            offset = cache.getLong(KEY_OFFSET, 0);
        }
        if (offset == null) {
            initializeForce();
        }
    }

    /** Queries the NTP host whatever is cached. */
    public void initializeForce() throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(connectionTimeout);
        try {
            TimeInfo info = client.getTime(InetAddress.getByName(ntpHost));
            info.computeDetails();
            Long delay = info.getDelay();
            if (delay != null && delay > serverResponseDelayMax) {
                throw new IOException("NTP response delay " + delay + " ms over " + serverResponseDelayMax);
            }
            Long found = info.getOffset();
            if (found == null) {
                throw new IOException("NTP reply from " + ntpHost + " gave no offset");
            }
            if (loggingEnabled) {
                System.out.println("TrueTimeExt: " + ntpHost + " offset " + found + " ms");
            }
            offset = found;
            if (cache != null) {
                cache.edit().putLong(KEY_OFFSET, found).apply();
            }
        } finally {
            client.close();
        }
    }
}
