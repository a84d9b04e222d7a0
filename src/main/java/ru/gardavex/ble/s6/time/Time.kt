package ru.gardavex.ble.s6.time

/**
 * The key's clock epoch, 2000-01-01 00:00 UTC, in ms since the Unix epoch: set-time sends the key
 * the seconds elapsed since it (its zone goes separately).
 */
val baseTime: Long = 946_684_800_000L
