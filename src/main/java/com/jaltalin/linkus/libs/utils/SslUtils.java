package com.jaltalin.linkus.libs.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS setup of the file downloads: certificates are checked against the system's trusted
 * authorities (the callers check host names with the platform's default verifier).
 */
public final class SslUtils {

    private SslUtils() {
    }

    /**
     * A new TLS context that trusts the system's certificate authorities.
     *
     * @throws IllegalStateException when the platform offers no TLS implementation
     */
    public static SSLContext getSslContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{getTrustManager()}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("TLS is not available", e);
        }
    }

    /**
     * The system's default X.509 trust manager.
     */
    private static X509TrustManager getTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }
}
