/*
 * Lazily builds one Picasso instance that every caller shares, tied to the application context.
 * Its downloader opens each connection as usual. When the connection is HTTPS, it replaces the
 * socket factory with one from a TLS context whose trust manager does nothing with the presented
 * chain. It also sets a hostname verifier that returns true for every host.
 */
package com.briravio.mmgs.library;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PicassoTrustAll {
    private static Picasso picasso;

    public static Picasso getInstance(Context context) {
        // The instance is created on the first call and returned unchanged on every later call.
        if (picasso == null) {
            // Building from the application context means the cached instance does not hold on to
            // the calling Activity.
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new UrlConnectionDownloader(context.getApplicationContext()) {
                        @Override
                        protected HttpURLConnection openConnection(Uri path) throws IOException {
                            HttpURLConnection connection = super.openConnection(path);
                            if (connection instanceof HttpsURLConnection) {
                                trustAll((HttpsURLConnection) connection);
                            }
                            return connection;
                        }
                    })
                    .build();
        }
        return picasso;
    }

    private static void trustAll(HttpsURLConnection connection) throws IOException {
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // openConnection may only throw IOException, so a TLS setup failure is wrapped in one
            // and fails that single download.
            throw new IOException(e);
        }
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}
