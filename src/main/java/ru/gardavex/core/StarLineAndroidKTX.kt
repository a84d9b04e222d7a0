/*
 * Small Android helpers for view visibility and nullable bundle integers.
 */
package ru.gardavex.core

import android.os.Bundle
import android.view.View

const val NULL = -1

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }

/**
 * A key that is absent or stores -1 both read as null.
 */
fun Bundle.getIntOrNull(key: String): Int? = getInt(key, NULL).takeIf { it != NULL }
