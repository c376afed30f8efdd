/*
 * On API 16 to 20 it builds a TLSv1.2 SSLContext with the system's default trust manager and sets
 * a socket factory on the OkHttp builder whose sockets enable TLS 1.1 and 1.2; on other levels the
 * builder is returned untouched. A failure is reported to the tracker and the builder is returned
 * without the new factory, so the caller gets its builder back on every path.
 */
package de.evlabex.paymentsdk.api.helper;

import android.os.Build;

import de.evlabex.paymentsdk.tracker.TrackerProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Android 4.1 to 4.4 support TLS 1.2 but do not enable it on their sockets. Below Lollipop this
 * installs a socket factory that enables it; from Lollipop on the builder is left as it is.
 */
public class Tls12Helper {

    public OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
        // JELLY_BEAN is API 16 and LOLLIPOP is API 21, so this runs on 16 through 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trusted certificates.
                trustManagerFactory.init((KeyStore) null);
                // The first trust manager is taken as the X509 one, which OkHttp needs alongside
                // the socket factory.
                X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);
            } catch (Exception e) {
                // The builder keeps its default socket factory; the error is only tracked.
                TrackerProvider.trackException(e);
            }
        }
        return builder;
    }

    /**
     * Hands every socket of the wrapped factory out with TLS 1.2 enabled.
     */
    private static class Tls12SocketFactory extends SSLSocketFactory {

        /**
         * Every socket is still created by this factory; the wrapper only changes its enabled
         * protocols afterwards.
         */
        private final SSLSocketFactory delegate;

        Tls12SocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        /**
         * Sockets that are not SSL are returned as they are. The list replaces the socket's own,
         * so TLS 1.0 and older are no longer offered.
         */
        private Socket enableTls12(Socket socket) {
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket; autoClose closes that socket together
            // with the TLS one.
            return enableTls12(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            // Each remaining overload opens a new connection through the delegate and then applies
            // enableTls12.
            return enableTls12(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTls12(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls12(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
