/*
 * Checks a server's X.509 chain for TLS and builds an SSLSocketFactory that uses it.
 * checkServerTrusted first runs date and self-signature checks on each certificate and only logs
 * their failures. It then hands any non-empty chain to the platform's default trust manager, whose
 * CertificateException decides rejection. getSslSocketFactory puts a fresh instance into a TLS
 * context.
 */
package com.galtenor.kxqp.network.extra;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomX509TrustManager implements X509TrustManager {
    private static final String TAG = "X509TrustManager";

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A null chain returns at once, so no check runs and no exception is thrown.
        if(chain == null) {
            return;
        }
        for(X509Certificate cert : chain) {
            // An expired or not-yet-valid date is only logged, and the loop moves on to the next
            // certificate.
            try {
                cert.checkValidity();
            } catch (CertificateExpiredException e) {
                Log.w(TAG, "checkServerTrusted: CertificateExpiredException:" + e.getLocalizedMessage());
            } catch (CertificateNotYetValidException e) {
                Log.w(TAG, "checkServerTrusted: CertificateNotYetValidException:" + e.getLocalizedMessage());
            }

            try {
                // Verifying with the certificate's own public key passes for a self-signed
                // certificate; otherwise it throws, and every exception is caught and logged or
                // dropped, so this loop rejects nothing.
                cert.verify(cert.getPublicKey());
            } catch (CertificateExpiredException e) {
                Log.w(TAG, "checkServerTrusted: CertificateExpiredException:" + e.getLocalizedMessage());
            } catch (CertificateNotYetValidException e) {
                Log.w(TAG, "checkServerTrusted: CertificateNotYetValidException:" + e.getLocalizedMessage());
            } catch (CertificateException e) {
                Log.w(TAG, "Throw checkClientTrusted: " + e.getLocalizedMessage());
            } catch (NoSuchAlgorithmException e) {
                Log.w(TAG, "checkServerTrusted: NoSuchAlgorithmException:" + e.getLocalizedMessage());
            } catch (InvalidKeyException e) {
                Log.w(TAG, "checkServerTrusted: InvalidKeyException:" + e.getLocalizedMessage());
            } catch (NoSuchProviderException e) {
                Log.w(TAG, "checkServerTrusted: NoSuchProviderException:" + e.getLocalizedMessage());
            } catch (SignatureException e) {
                Log.w(TAG, "checkServerTrusted: SignatureException:" + e.getLocalizedMessage());
            } catch (Exception e) {
            }
        }
        // An empty array skips the delegate and returns normally, as null does.
        if (chain.length > 0) {
            // Reject chains that the platform trust store does not accept
            getDefaultTrustManager().checkServerTrusted(chain, authType);
        }
    }

    /**
     * Builds a new factory on every call; init with a null KeyStore uses the platform's default CA
     * store, and the first X509TrustManager found is returned. Factory errors and a missing X509
     * manager both surface as CertificateException.
     */
    private static X509TrustManager getDefaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public static SSLSocketFactory getSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        TrustManager[] tm = {new CustomX509TrustManager()};
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; each call creates a new
        // context.
        sslContext.init(null, tm, new SecureRandom());
        return sslContext.getSocketFactory();
    }
}
