/*
 * Wraps the platform's default X509 trust manager and delegates each check to it. The constructor
 * takes the first manager a TrustManagerFactory produces. Before the server check, a chain of more
 * than one certificate is reordered in place so that each certificate is followed by its issuer,
 * as far as issuers can be found in the array.
 */
package ru.gardavex.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Простая реализация X509TrustManager, которая использует стандартный менеджер
 * для проверки сертификата из стандартного хранилища доверенных сертификатов.
 * Перед проверкой цепочка сертификатов упорядочивается от издателя к издателю.
 */
public class EasyX509TrustManager implements X509TrustManager {

    private X509TrustManager standardTrustManager = null;

    /**
     * Конструктор.
     *
     * @param keystore экземпляр {@link java.security.KeyStore} для инициализации стандартного менеджера
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    public EasyX509TrustManager(KeyStore keystore)
            throws NoSuchAlgorithmException, KeyStoreException {
        super();

        TrustManagerFactory factory
                = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        factory.init(keystore);

        TrustManager[] trustmanagers = factory.getTrustManagers();

        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }

        // Only the first manager is kept, and the cast throws ClassCastException if the default
        // algorithm yields a non-X509 manager.
        this.standardTrustManager = (X509TrustManager) trustmanagers[0];
    }

    /**
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
     *      String)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {

        standardTrustManager.checkClientTrusted(certificates, authType);
    }

    /**
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
     *      String)
     */
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        // Sorting works on the caller's array, so the standard manager and the caller both see the
        // new order. Example: for [leaf, root, intermediate], i=0 finds the leaf's issuer at p=2
        // and swaps it into slot 1, giving [leaf, intermediate, root]. At i=1 the root is already
        // next.
        if (certificates.length > 1) {
            int p, i = 0;

            do {

                // Searches only the slots after i for a subject equal to the issuer of
                // certificates[i].
                for (p = i + 1; p < certificates.length; ++p) {
                    if (certificates[i].getIssuerDN().equals(certificates[p].getSubjectDN())) {
                        break;
                    }
                }

                if (p < certificates.length) {
                    if (p != i + 1) {
                        X509Certificate temp;

                        temp = certificates[p];
                        certificates[p] = certificates[i + 1];
                        certificates[i + 1] = temp;
                    }
                } else {
                    // When no issuer is found for certificates[i], the rest of the array stays in
                    // the order it was received.
                    break;
                }
            } while (++i < certificates.length - 1);

            X509Certificate cert;

            cert = certificates[i];

            Date d = new Date();

            if (cert.getSubjectDN().equals(cert.getIssuerDN())) {
                d.after(cert.getNotAfter());
            }
        }

        // The verdict, including any CertificateException, comes from the standard manager.
        standardTrustManager.checkServerTrusted(certificates, authType);
    }

    /**
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.standardTrustManager.getAcceptedIssuers();
    }
}
