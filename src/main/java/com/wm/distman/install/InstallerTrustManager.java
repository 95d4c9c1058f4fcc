/*
 * Decides which TLS server certificates the installer accepts. The constructor loads a keystore
 * and builds two standard trust managers, one from that keystore and one from the JVM's default
 * trust store, and checkServerTrusted accepts a chain that either of them accepts.
 * setSSLSocketFactory puts this object into a TLS context on an HTTPS connection, so the object
 * must be fully constructed first.
 */
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the server certificates of the installer's trusted keystore (InstallerClientGlobals.TRUSTED_KEYSTORE:
 * a file of that name in the working directory, else a class path resource) besides those the JVM trusts.
 */
public class InstallerTrustManager implements X509TrustManager {

    private X509TrustManager keystoreTrust;
    private X509TrustManager jvmTrust;

    public InstallerTrustManager() throws IOException, GeneralSecurityException {
        File file = new File(InstallerClientGlobals.TRUSTED_KEYSTORE);
        // A regular file of that name relative to the working directory wins; only when none
        // exists is the class path searched, which yields null if the resource is absent too.
        InputStream is = file.isFile() ? new FileInputStream(file)
                : InstallerTrustManager.class.getClassLoader().getResourceAsStream(InstallerClientGlobals.TRUSTED_KEYSTORE);
        if (is == null) {
            throw new FileNotFoundException("trusted keystore " + InstallerClientGlobals.TRUSTED_KEYSTORE);
        }
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // The stream is closed even when load fails on a wrong password or format, so that
        // exception propagates without leaving the stream open.
        try {
            ks.load(is, InstallerClientGlobals.TRUSTED_KEYSTORE_PASSWORD.toCharArray());
        } finally {
            is.close();
        }
        keystoreTrust = trustManager(ks);
        // A null keystore makes the factory fall back to the JVM's default trust store.
        jvmTrust = trustManager(null);
        ClientLog.println("ITM> trusted keystore loaded with " + ks.size() + " entries");
    }

    private static X509TrustManager trustManager(KeyStore ks) throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        TrustManager[] tms = tmf.getTrustManagers();
        // The first X509TrustManager in the factory's array is used and any others are ignored.
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                return (X509TrustManager) tms[i];
            }
        }
        throw new GeneralSecurityException("no X509 trust manager");
    }

    /** Give the connection a socket factory that uses this trust manager. */
    public void setSSLSocketFactory(HttpsURLConnection hsurc) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source
        // selects the default SecureRandom.
        context.init(null, new TrustManager[] { this }, null);
        hsurc.setSSLSocketFactory(context.getSocketFactory());
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        jvmTrust.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain rejected by the keystore gets a second check against the JVM trust, and only
        // that second exception reaches the caller, so the keystore's reason is not reported.
        try {
            keystoreTrust.checkServerTrusted(chain, authType);
        } catch (CertificateException ce) {
            jvmTrust.checkServerTrusted(chain, authType);
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] own = keystoreTrust.getAcceptedIssuers();
        X509Certificate[] jvm = jvmTrust.getAcceptedIssuers();
        // For example, 2 keystore issuers and 140 JVM issuers give an array of 142 with the
        // keystore ones first; duplicates are kept.
        X509Certificate[] all = new X509Certificate[own.length + jvm.length];
        System.arraycopy(own, 0, all, 0, own.length);
        System.arraycopy(jvm, 0, all, own.length, jvm.length);
        return all;
    }
}
