/*
 * Plain value for one received text message: sender address and body.
 */
package ru.gardavex.core.sms.model

data class Sms(
    val address: String,
    val body: String,
) {

    override fun toString(): String = "Sms(address='$address', body='$body')"

    companion object {
        fun empty() = Sms("", "")
    }
}
