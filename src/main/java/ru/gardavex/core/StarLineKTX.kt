/*
 * General helpers for unchecked casts, zero-padded number text and OR-folding integers.
 */
package ru.gardavex.core

inline fun <reified T> Any.cast(): T = this as T

/**
 * Pads with leading zeros to the given width, e.g. 7.format(3) yields "007".
 */
fun Int.format(digits: Int) = String.format("%0${digits}d", this)

fun Long.format(digits: Int) = String.format("%0${digits}d", this)

@JvmName("bitwiseSumOfInt")
fun Iterable<Int>.bitwiseSum(): Int = fold(0) { acc, i -> acc or i }
