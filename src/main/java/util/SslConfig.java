/*
 * Hands out the platform's default SSL socket factory and default HTTPS hostname verifier for
 * connections to the sign server.
 */
package util;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS settings for the sign server: the platform's defaults.
 */
public class SslConfig {

    public static SSLSocketFactory getSocketFactory() {
        try {
            return SSLContext.getDefault().getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            // A missing default TLS context is turned into an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
