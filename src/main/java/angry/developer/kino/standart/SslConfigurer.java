/*
 * Installs process-wide TLS settings for HttpsURLConnection built around a certificate bundled as
 * a raw resource. installTrustManager wraps the system trust manager so that a chain the system
 * rejects gets a second PKIX check, with the bundled certificate as the only anchor. That check
 * needs the chain in order, which buildCertChain produces by matching subject and issuer names
 * through the three find helpers. It also replaces the default hostname verifier, and it reads
 * MainActivity.appContext, so it must run after that is set.
 */
package angry.developer.kino.standart;

import android.annotation.SuppressLint;

import angry.developer.kino.MainActivity;
import angry.developer.kino.config.ApiConfig;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kinogo.by.app.R;

public class SslConfigurer {

    /**
     * Returns the first certificate in list order whose issuer is absent from the list or is
     * itself; e.g. [leaf, intermediate, self-signed root] gives root, and [leaf, intermediate]
     * gives intermediate. An empty list gives null.
     */
    public static X509Certificate findRootCertificate(List<X509Certificate> certificates) {
        X509Certificate rootCertificate = null;
        for (X509Certificate certificate : certificates) {
            X509Certificate issuerCertificate = findIssuerCertificate(certificate, certificates);
            if (issuerCertificate == null || issuerCertificate.equals(certificate)) {
                rootCertificate = certificate;
                break;
            }
        }
        return rootCertificate;
    }

    /**
     * Returns the first other certificate whose issuer name equals this certificate's subject
     * name, one step down the chain, or null; the identity check stops a self-signed root from
     * matching itself.
     */
    public static X509Certificate findIssuedCertificate(X509Certificate certificate, List<X509Certificate> certificates) {
        for (X509Certificate issuedCertificate : certificates) {
            Principal subject = certificate.getSubjectDN();
            Principal issued = issuedCertificate.getIssuerDN();
            if (issued.equals(subject) && !issuedCertificate.equals(certificate)) {
                return issuedCertificate;
            }
        }
        return null;
    }

    /**
     * Returns the first certificate, possibly the given one, whose subject name equals the given
     * certificate's issuer name, or null; a self-signed certificate finds itself.
     */
    public static X509Certificate findIssuerCertificate(X509Certificate certificate, List<X509Certificate> certificates) {
        X509Certificate issuerCertificate = null;
        for (X509Certificate caCertificate : certificates) {
            Principal subject = caCertificate.getSubjectDN();
            Principal issuer = certificate.getIssuerDN();
            if (subject.equals(issuer)) {
                issuerCertificate = caCertificate;
                break;
            }
        }
        return issuerCertificate;
    }


    /**
     * Fills the result from the last slot backward: the root first, then each certificate it
     * issued, until no child is found or slot 0 is filled. For [root, leaf, intermediate] this
     * yields [leaf, intermediate, root]; appending one unrelated certificate leaves slot 0 null,
     * which checkServerTrusted filters out.
     */
    public static X509Certificate[] buildCertChain(X509Certificate[] serverCerts) {
        X509Certificate[] orderedServerCertificates = new X509Certificate[serverCerts.length];
        List<X509Certificate> serverCertificates = Arrays.asList(serverCerts);
        int i = serverCerts.length - 1;
        X509Certificate rootCertificate = findRootCertificate(serverCertificates);
        orderedServerCertificates[i] = rootCertificate;
        while ((rootCertificate = findIssuedCertificate(rootCertificate, serverCertificates)) != null && i > 0) {
            i--;
            orderedServerCertificates[i] = rootCertificate;
        }
        return orderedServerCertificates;
    }

    /**
     * Any exception is swallowed; if it occurs before the socket factory is set, the default
     * factory and verifier stay as they were.
     */
    public static void installTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            InputStream inStream = MainActivity.appContext.getResources().openRawResource(R.raw.certificate);
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            final Certificate ca = cf.generateCertificate(inStream);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            // In-memory keystore whose only entry is the bundled certificate; it later supplies
            // the sole trust anchor for the fallback check.
            keyStore.setCertificateEntry("ca", ca);
            kmf.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
            // The keystore holds no private key, so these key managers offer no client
            // certificate.
            KeyManager[] keyManagers = kmf.getKeyManagers();
            final X509Certificate cert = (X509Certificate) ca;
            TrustManager[] wrappedTrustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                @SuppressLint("TrustAllX509TrustManager")
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                @SuppressLint("TrustAllX509TrustManager")
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        defaultTrustManager.checkServerTrusted(chain, authType);
                    } catch (CertificateException ce) {
                        // Fall back to validating the chain against the bundled certificate
                        try {
                            // The chain is put in leaf-to-root order for the CertPath, and the
                            // null slots left by buildCertChain are dropped.
                            X509Certificate[] certStoreX509 = buildCertChain(chain);
                            List<X509Certificate> mylist = new ArrayList<>();
                            for (X509Certificate certificate : certStoreX509) {
                                if (certificate != null) {
                                    mylist.add(certificate);
                                }
                            }
                            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
                            CertificateFactory fact = CertificateFactory.getInstance("X509");
                            CertPath certPath = fact.generateCertPath(mylist);
                            PKIXParameters params = new PKIXParameters(keyStore);
                            // With revocation checking off, the path is judged on signatures,
                            // names and validity against the bundled anchor.
                            params.setRevocationEnabled(false);
                            validator.validate(certPath, params);
                        } catch (Exception e) {
                            // On any fallback failure the system trust manager's original
                            // exception is rethrown, so callers see that error.
                            throw ce;
                        }
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(keyManagers, wrappedTrustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            // The previous verifier is captured before it is replaced, so every other host still
            // goes through it.
            final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, sslSession) -> {
                // The host name is compared, ignoring case, with a fixed literal and with
                // ApiConfig.baseUrl.
                if (hostname.equalsIgnoreCase("203.0.113.6") || hostname.equalsIgnoreCase(ApiConfig.baseUrl)) {
                    // these hosts pass only with the bundled certificate, or one it signed, as their own
                    try {
                        // Only the leaf certificate is examined: an exact match skips
                        // verification, and verify throws on a bad signature, which the catch
                        // turns into false, as it does for an unverified session.
                        X509Certificate peer = (X509Certificate) sslSession.getPeerCertificates()[0];
                        if (!peer.equals(cert)) {
                            peer.verify(cert.getPublicKey());
                        }
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                return defaultHostnameVerifier.verify(hostname, sslSession);
            });
        } catch (Exception e) {
        }
    }


}
