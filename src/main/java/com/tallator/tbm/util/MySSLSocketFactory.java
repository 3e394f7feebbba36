/*
 * Apache HttpClient socket factory whose sockets come from its own TLS context, which is set up
 * with the platform's default trust managers.
 */
package com.tallator.tbm.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {

    SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Validate server certificates against the system's trusted CAs
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trust store, not the
        // truststore argument, which only goes to the superclass.
        trustManagerFactory.init((KeyStore) null);

        // No key managers and the default random source, so no client certificate is offered.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    /**
     * Both overrides, one layering over an existing socket and one creating a new socket, go
     * through sslContext rather than the superclass.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
