package ru.gardavex.core

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Provides TLS settings that trust the Let's Encrypt root certificates.
 */
class ISRGCACertificate {
    companion object {
        @JvmStatic
        fun supportedSocketFactory(): SSLSocketFactory {
            // Each call reads letsEncryptCARoot again, so the factory and trust manager come from
            // whatever that value holds at call time.
            return letsEncryptCARoot.sslSocketFactory()
        }

        @JvmStatic
        fun supportedTrustManager(): X509TrustManager {
            return letsEncryptCARoot.trustManager()
        }
    }
}
