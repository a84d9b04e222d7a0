/*
 * Contract exposing incoming text messages as an Rx stream.
 */
package ru.gardavex.core.sms

import ru.gardavex.core.sms.model.Sms

import rx.Observable

interface SmsManager {

    fun observeSms(): Observable<Sms>
}
