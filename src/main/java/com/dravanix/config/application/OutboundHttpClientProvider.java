/*
 * Builds the OkHttp clients for calls to other servers. When dravanix.http.outbound.trustStore
 * names a PKCS12 trust store, the clients trust exactly its certificates; otherwise the JVM's
 * default trust applies.
 */
package com.dravanix.config.application;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class OutboundHttpClientProvider {

    private final String trustStore;
    private final String trustStorePassword;

    /**
     * Both settings default to an empty string when unset, and a blank trust store path leaves the
     * JVM's default trust in place.
     */
    public OutboundHttpClientProvider(@Value("${dravanix.http.outbound.trustStore:}") String trustStore,
                                      @Value("${dravanix.http.outbound.trustStorePassword:}") String trustStorePassword) {
        this.trustStore = trustStore;
        this.trustStorePassword = trustStorePassword;
    }

    /**
     * Each call builds a new client and, with a trust store configured, reads the file again, so a
     * missing or unreadable file fails here with IllegalStateException rather than at startup.
     */
    public OkHttpClient build() {
        var builder = new OkHttpClient.Builder();
        if (!trustStore.isBlank()) {
            // An unset password becomes an empty char array for KeyStore.load.
            var trustManager = trustManagerOf(Path.of(trustStore), trustStorePassword.toCharArray());
            // OkHttp takes the socket factory together with the same trust manager it was built
            // from.
            builder.sslSocketFactory(sslContextOf(trustManager).getSocketFactory(), trustManager);
        }
        return builder.build();
    }

    private static X509TrustManager trustManagerOf(Path path, char[] password) {
        try (InputStream in = Files.newInputStream(path)) {
            var keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            // The factory is initialised with this keystore alone, so its certificates replace the
            // JVM defaults as trust anchors rather than adding to them.
            var factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            // The first X509 manager the factory offers is used.
            for (var manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager x509) {
                    return x509;
                }
            }
            throw new IllegalStateException("No X509 trust manager for trust store " + path);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot read outbound trust store " + path, e);
        }
    }

    private static SSLContext sslContextOf(X509TrustManager trustManager) {
        try {
            var context = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is presented; a null random source selects
            // the default one.
            context.init(null, new X509TrustManager[] {trustManager}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot set up TLS for outbound calls", e);
        }
    }
}
