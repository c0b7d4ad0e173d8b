/*
 * Builds an OkHttp client whose TLS certificate checks go through a custom X509TrustManager. That
 * manager forwards each call to the platform's default trust manager. newSslSocketFactory
 * initialises the platform's SSLContext with this manager alone, so the socket factory and the
 * trust manager given to the builder agree. Each call builds a new client.
 */
package io.almezo.api;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.Util;
import okhttp3.internal.platform.Platform;

public class RetrofitHelper {

    public static OkHttpClient getVideoClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        X509TrustManager trustManager = new X509TrustManager() {
            // Looked up once per trust manager instance, when getVideoClient creates it.
            X509TrustManager systemTrustManager = Util.platformTrustManager();

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                systemTrustManager.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                systemTrustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return systemTrustManager.getAcceptedIssuers();
            }
        };
        builder.sslSocketFactory(newSslSocketFactory(trustManager), trustManager);
        return builder.build();
    }

    private static SSLSocketFactory newSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = Platform.get().getSSLContext();
            // Null key managers mean no client certificate is offered; a null SecureRandom lets
            // the provider choose its default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // On failure null is returned, and getVideoClient passes that to the builder as the
            // socket factory.
            return null;
        }
    }
}
