/*
 * Turns SMS-received broadcasts into Sms values by mapping each broadcast intent through getSms,
 * which decodes the intent's PDUs and joins their message bodies into one text. The same action
 * string drives both the intent filter and the check inside getSms.
 */
package ru.gardavex.core.sms

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.SmsMessage

import ru.gardavex.core.rx.RxBroadcast
import ru.gardavex.core.sms.model.Sms

import rx.Observable

internal class SmsManagerImpl(val context: Context) : SmsManager {

    override fun observeSms(): Observable<Sms> = RxBroadcast.observe(context, IntentFilter(ACTION_SMS_RECEIVED))
        .map { getSms(it) }

    /**
     * Returns Sms.empty() for a null intent, a different action or missing extras; otherwise it
     * returns the sender with the bodies of all PDUs joined in order.
     */
    fun getSms(intent: Intent?): Sms {
        if (intent == null) return Sms.empty()
        if (ACTION_SMS_RECEIVED != intent.action) return Sms.empty()

        val bundle = intent.extras ?: return Sms.empty()
        val pdusBundle = bundle.get("pdus") as Array<*>
        val messages = arrayOfNulls<SmsMessage>(pdusBundle.size)

        pdusBundle.forEachIndexed { index, pdu ->
            messages[index] = SmsMessage.createFromPdu(pdu as ByteArray)
        }

        val stringBuilder = StringBuilder()
        // Stays empty when no PDU carries a body.
        var from = ""

        // A long message can arrive as several PDUs, so the bodies are appended in arrival order,
        // and the sender comes from the last PDU that has a body.
        messages.forEach { message ->
            if (message?.messageBody != null) {
                from = message.originatingAddress!!
                stringBuilder.append(message.messageBody)
            }
        }

        return Sms(from, stringBuilder.toString())
    }

    companion object {
        private const val TAG = "SmsManager"

        private const val ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"
    }
}
