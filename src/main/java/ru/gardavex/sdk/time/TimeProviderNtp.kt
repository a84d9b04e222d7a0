/*
 * Supplies the current time from a TrueTime clock synchronised over NTP, and falls back to the
 * system clock when that fails. Creating the provider starts an asynchronous initialization
 * against a randomly picked host, retried with fresh random picks, and sync starts a forced one. A
 * failed now() schedules a delayed re-initialization that runs only if the shared idle flag shows
 * no initialization in progress. Every initialization chain runs on the IO scheduler and swallows
 * its final error.
 */
package ru.gardavex.sdk.time

import android.content.Context

import com.instacart.library.truetime.TrueTimeExt

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import ru.gardavex.core.rx.Subscriptions
import ru.gardavex.log.SLog

import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * Time provider backed by NTP servers, falling back to the system clock on failure.
 */
internal class TimeProviderNtp(private val context: Context) : TimeProviderSyncable {

    init {
        initialize(context)
    }

    /**
     * Now time in milliseconds.
     */
    override fun now(): Long =
        runCatching {
            TrueTimeExt.now()
        }.getOrElse {
            SLog.e(TAG, "[now] failed: %s", it)
            // Asks for a retry two seconds later so the clock can recover without blocking this
            // call.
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

private const val TAG = "TimeProviderNtp"

private const val ID_TIMER = 1
/**
 * Seconds initializeDelayed waits before trying again.
 */
private const val DELAY = 2L
/**
 * Milliseconds, as passed to the TrueTime builder.
 */
private const val CONNECTION_TIMEOUT = 30_000
private const val RESPONSE_DELAY = 5_000

private val scheduler = Schedulers.io()

private val hosts = listOf(
    "time.google.com",
    "time.apple.com",
    "0.pool.ntp.org",
    "1.pool.ntp.org",
    "2.pool.ntp.org",
)

/**
 * True while no init chain is subscribed; flipped by the subscribe and unsubscribe hooks in init.
 */
private val idle = AtomicBoolean(true)
private var subscriptions = Subscriptions().apply { init() }

/**
 * Runs one blocking TrueTime attempt per subscription; retry(hosts.size) allows 1 + 5 = 6
 * attempts, and onErrorReturn turns the last failure into Unit so subscribers never get an error.
 */
private fun init(block: (host: String) -> Unit): Observable<Unit> =
    Observable
        .defer {
            runCatching {
                // Reshuffled on each attempt because defer re-runs this block on every retry, so a
                // host may repeat.
                val host = hosts.shuffled().first()
                SLog.v(TAG, "[init] try: %s", host)
                block(host)
                SLog.v(TAG, "[init] completed: %s", TrueTimeExt.isInitialized())
                Observable.just(Unit)
            }.getOrElse {
                SLog.e(TAG, "[init] failed: %s", it)
                SLog.report(IllegalStateException("$TAG [init] failed: $it", it))
                Observable.error<Unit>(it)
            }
        }
        .retry(hosts.size.toLong())
        .doOnSubscribe { SLog.v(TAG, "[init] begin") }
        .doOnSubscribe { idle.set(false) }
        .doOnUnsubscribe { SLog.v(TAG, "[init] end") }
        .doOnUnsubscribe { idle.set(true) }
        .onErrorReturn { Unit }
        .subscribeOn(scheduler)

/**
 * Builds a client for one host that caches its results in the application context's shared
 * preferences.
 */
private fun trueTime(context: Context, host: String): TrueTimeExt =
    TrueTimeExt
        .build()
        .withSharedPreferencesCache(context.applicationContext)
        .withNtpHost(host)
        .withLoggingEnabled(true)
        .withConnectionTimeout(CONNECTION_TIMEOUT)
        .withServerResponseDelayMax(RESPONSE_DELAY)

internal fun initialize(context: Context): Subscription =
    init {
        SLog.v(TAG, "[initialize] no args")
        trueTime(context, it).initialize()
    }.subscribe()

/**
 * Used by sync().
 */
internal fun initializeForce(context: Context): Subscription {
    return init {
        SLog.v(TAG, "[initializeForce] no args")
        trueTime(context, it).initializeForce()
    }.subscribe()
}

internal fun initializeDelayed(context: Context) {
    SLog.v(TAG, "[initializeDelayed] no args")
    subscriptions.add(
        ID_TIMER,
        Observable
            .timer(DELAY, TimeUnit.SECONDS)
            .filter { idle.get() }
            .subscribe { initialize(context) },
    )
}
