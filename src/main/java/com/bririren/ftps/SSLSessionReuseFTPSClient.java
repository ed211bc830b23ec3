package com.bririren.ftps;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.net.DefaultSocketFactory;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.SSLContextUtils;
import org.apache.commons.net.util.TrustManagerUtils;

/**
 * Explicit-TLS FTPS client whose protected data connections resume the control connection's TLS
 * session, as servers that require session reuse demand. JSSE finds a session to resume by the
 * peer's host and port, and takes the port of a layered TLS socket from the socket beneath: the
 * data socket is opened plain, reporting the control connection's port, and the TLS layer is made
 * over it under the control connection's host.
 */
public class SSLSessionReuseFTPSClient extends FTPSClient {

    private final SSLContext context;
    private boolean privateData;

    public SSLSessionReuseFTPSClient() {
        this(createContext());
    }

    private SSLSessionReuseFTPSClient(SSLContext context) {
        // false means explicit TLS: the control connection starts plain and is upgraded by AUTH.
        super(false, context);
        this.context = context;
    }

    /**
     * TLS 1.2 without session tickets, so every data connection resumes the control session by its
     * id. JSSE uses each TLS 1.3 ticket once, and does not read those a server sends on a data
     * connection during STOR, so a batch would run out of them; servers that demand reuse refuse a
     * TLS 1.2 ticket. JSSE reads the ticket property when a context is made: it is set for this one.
     */
    private static SSLContext createContext() {
        String ticketProperty = "jdk.tls.client.enableSessionTicketExtension";
        // The previous value is restored in finally, so contexts made elsewhere in the JVM keep
        // the caller's setting.
        String previous = System.setProperty(ticketProperty, "false");
        try {
            return SSLContextUtils.createSSLContext("TLSv1.2", null, TrustManagerUtils.getValidateServerCertificateTrustManager());
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        } finally {
            if (previous == null) {
                System.clearProperty(ticketProperty);
            } else {
                System.setProperty(ticketProperty, previous);
            }
        }
    }

    @Override
    public void execPROT(String prot) throws IOException {
        super.execPROT(prot);
        // Only PROT P data connections are wrapped in TLS. After PROT C they stay plain.
        privateData = "P".equals(prot);
        // data sockets are opened plain; _openDataConnection_ lays the TLS layer over them
        setSocketFactory(new DefaultSocketFactory() {
            @Override
            public Socket createSocket() {
                return new Socket() {
                    @Override
                    public int getPort() {
                        return _socket_.getPort();
                    }
                };
            }
        });
    }

    @Override
    protected Socket _openDataConnection_(String command, String arg) throws IOException {
        Socket socket = super._openDataConnection_(command, arg);
        // A null socket means the server did not accept the transfer command. It is passed back
        // unchanged.
        if (socket == null || !privateData) {
            return socket;
        }
        // Host and port are the control connection's, so JSSE offers that session for resumption.
        // autoClose true closes the plain socket along with this one.
        SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(socket, _hostname_, _socket_.getPort(), true);
        sslSocket.setUseClientMode(true);
        // Handshaking here makes TLS failures surface while the data connection is opened, not on
        // the first read or write.
        sslSocket.startHandshake();
        return sslSocket;
    }
}
