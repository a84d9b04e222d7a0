package ru.gardavex.sdk.time

import ru.gardavex.core.TimeProvider

/**
 * Time provider that can be told to resynchronise on demand.
 */
internal interface TimeProviderSyncable : TimeProvider {

    /**
     * Синхронизация со временем сервера.
     */
    fun sync()
}
