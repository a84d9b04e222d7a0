/*
 * Builds a TLS socket factory whose certificate checks go through EasyX509TrustManager, which
 * reorders the server chain and then defers to the platform's default trust store.
 */
package ru.gardavex.core;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Простая реализация SSLSocketFactory, которая использует нашу реализацию EasyX509TrustManager
 * для проверки сертификатов.
 */
public class EasyX509SSLSocketFactory {

    public static SSLSocketFactory getSocketFactory()
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        SSLContext sslcontext = SSLContext.getInstance("TLS");

        // Null key managers mean no client certificate is offered, and the null keystore makes the
        // trust manager load the default trusted certificates.
        sslcontext.init(null, new X509TrustManager[]{new EasyX509TrustManager(null)}, null);

        return sslcontext.getSocketFactory();
    }
}
