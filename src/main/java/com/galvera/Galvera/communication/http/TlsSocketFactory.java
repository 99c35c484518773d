/*
 * Plugs into HttpClient's connection layer. connectSocket opens a plain TCP socket, binding it
 * first when a local address is given. createLayeredSocket then wraps that socket in TLS from the
 * platform's default factory, finishes the handshake and checks the certificate against the host
 * name. On a mismatch the socket is closed and an exception thrown, so no request is sent over
 * that connection.
 */
package com.galvera.Galvera.communication.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.protocol.HttpContext;

/**
 * TLS through the platform's default SSLSocketFactory, host names checked as HttpClient checks
 * them. HttpClient's own SSLConnectionSocketFactory can't load on Android: the framework's
 * older org.apache.http.conn.ssl classes come first and lack the fields it reads.
 */
public final class TlsSocketFactory implements LayeredConnectionSocketFactory {
    @Override
    public Socket createSocket(HttpContext context) {
        return new Socket();
    }

    @Override
    public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote, InetSocketAddress local, HttpContext context) throws IOException {
        Socket plain = socket != null ? socket : createSocket(context);
        if (local != null) {
            plain.bind(local);
        }
        plain.connect(remote, timeout);
        // The HttpHost's name, not the resolved address, is what the certificate is checked
        // against.
        return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
        // autoClose is true, so closing the TLS socket also closes the plain one beneath it.
        SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
        // The handshake is forced here so the session holds the peer's certificates before they
        // are verified.
        tls.startHandshake();
        if (!new DefaultHostnameVerifier().verify(target, tls.getSession())) {
            tls.close();
            throw new SSLPeerUnverifiedException("Host name " + target + " does not match the certificate");
        }
        return tls;
    }
}
