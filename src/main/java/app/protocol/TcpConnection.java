package app.protocol;

import app.ui.DispatchTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One server address of a ClientConnector (primary or secondary). connectAfter schedules a DispatchTask of kind 9,
 * which clears reconnectPending and calls connect(): a TCP connect, then the TLS handshake with the session's
 * SSLSocketFactory (ClientSession loads the truststore), then ClientConnector.onConnected. A failed attempt is
 * retried after RETRY_DELAY until cancel().
 */
public final class TcpConnection {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int RETRY_DELAY = 5000;

    public final ClientConnector owner;
    public final String name;
    public final String host;
    public final int port;
    public final String address;
    public final Object lock = new Object();
    public Boolean reconnectPending = Boolean.FALSE;
    private Timer timer;
    private boolean cancelled;

    public TcpConnection(ClientConnector owner, String name, String host, int port) {
        this.owner = owner;
        this.name = name;
        this.host = host;
        this.port = port;
        this.address = host + ":" + port;
    }

    public void connectAfter(int delay) {
        synchronized (this.lock) {
            this.cancelled = false;
            if (this.timer == null) {
                this.timer = new Timer(this.name + "TcpConnector", true);
            }
            this.reconnectPending = Boolean.TRUE;
            this.timer.schedule(new DispatchTask(this, 9), (long) delay);
        }
    }

    public void cancel() {
        synchronized (this.lock) {
            this.cancelled = true;
            this.reconnectPending = Boolean.FALSE;
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        }
    }

    public void connect() throws IOException {
        SSLSocket socket;
        Socket plain = new Socket();
        try {
            SSLSocketFactory factory = this.owner.session.sslSocketFactory;
            plain.connect(new InetSocketAddress(this.host, this.port), CONNECT_TIMEOUT);
            socket = (SSLSocket) factory.createSocket(plain, this.host, this.port, true);
            socket.startHandshake();
        } catch (IOException | RuntimeException e) {
            plain.close();
            synchronized (this.lock) {
                if (!this.cancelled) {
                    connectAfter(RETRY_DELAY);
                }
            }
            throw e;
        }
        synchronized (this.lock) {
            if (this.cancelled) {
                socket.close();
                return;
            }
        }
        this.owner.onConnected(this, socket);
    }
}
