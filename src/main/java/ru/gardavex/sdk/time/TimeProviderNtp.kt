package ru.gardavex.sdk.time

import android.content.Context

import com.instacart.library.truetime.TrueTimeExt

import ru.gardavex.log.SLog

/**
 * Time provider backed by NTP servers, falling back to the system clock on failure.
 */
internal class TimeProviderNtp(private val context: Context) : TimeProviderSyncable {

    /**
     * Starts NTP synchronisation in the background as soon as the provider is created.
     */
    init {
        initialize(context)
    }

    /**
     * Now time in milliseconds.
     */
    override fun now(): Long =
        runCatching {
            // Throws until synchronisation has succeeded, which triggers the fallback below.
            TrueTimeExt.now()
        }.getOrElse {
            SLog.e("TimeProviderNtp", "[now] failed: %s", it)
            // Schedules another sync attempt so later calls can return NTP time.
            initializeDelayed(context)
            System.currentTimeMillis()
        }

    /**
     * Synchronize with time server.
     */
    override fun sync() {
        initializeForce(context)
    }
}
