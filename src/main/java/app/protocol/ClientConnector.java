package app.protocol;

import android.os.SystemClock;

import app.welsafen.ClientSession;
import app.welsafen.ThreadWorker;
import app.ui.AppLog;
import app.ui.MultiTypeCallback;

import java.io.IOException;
import java.util.Timer;

import javax.net.ssl.SSLSocket;

public final class ClientConnector extends ThreadWorker {
    public static Timer clientPingTimer;
    public static Timer connectTimer;
    public static Timer retryTimer;
    public TcpConnection active;
    public int clientPingTimeout;
    public MultiTypeCallback connector;
    public CommandReader reader;
    public CommandSender sender;
    public TcpConnection primary;
    public Boolean signaled;
    public TcpConnection secondary;
    public String secondaryHost;
    public int secondaryPort;
    public int serverPingTimeout;
    public ClientSession session;
    public int pingIntervalMs;
    public int reconnectDelay;
    public int retryLimit;
    public SSLSocket socket;
    public Object stateLock;
    public Object monitor;
    public MultiTypeCallback spareConnector;
    public String state;

    public boolean awaitSignal() {
        try {
            synchronized (this.monitor) {
                if (!this.signaled.booleanValue()) {
                    this.monitor.wait();
                }
            }
        } catch (InterruptedException unused) {
        }
        this.signaled = Boolean.valueOf(false);
        if (this.cancelled) {
            return false;
        }
        return true;
    }

    public void cleanup() {
        AppLog.logInfo("BridaVelConnector", "OnStop");
        synchronized (this.stateLock) {
            if (this.primary != null) {
                this.primary.cancel();
            }
            if (this.secondary != null) {
                this.secondary.cancel();
            }
            stopPingTimer();
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
            }
            this.reader.stop();
            this.sender.stop();
            this.state = "Closed";
        }
    }

    public void execute() {
        AppLog.logInfo("BridaVelConnector", "OnRun");
        this.signaled = Boolean.valueOf(true);
        synchronized (this.monitor) {
            this.monitor.notifyAll();
        }
        while (awaitSignal()) {
            synchronized (this.stateLock) {
                if (!this.reader.busy || !this.sender.busy) {
                    if (this.state.equals("Connected")) {
                        disconnect();
                        startConnecting();
                    } else if (this.state.equals("Closed") || this.state.equals("Disconnected")) {
                        startConnecting();
                    }
                } else {
                    long now = SystemClock.uptimeMillis();
                    long received = this.reader.lastReceived.get();
                    long lastRecieved = now - received;
                    if (received <= 0 || lastRecieved <= ((long) this.serverPingTimeout)) {
                        if (ClientSession.pingEnabled && clientPingTimer != null && now - this.sender.heartbeatSent.get() < 2000L && lastRecieved > ((long) this.clientPingTimeout)) {
                            AppLog.logError("BridaVelConnector", "Client ping timeout elapsed");
                            this.signaled = Boolean.valueOf(true);
                            disconnect();
                        }
                    } else {
                        AppLog.logError("BridaVelConnector", String.format("Server ping timeout elapsed delay = %d > %d", Long.valueOf(lastRecieved), Integer.valueOf(this.serverPingTimeout)));
                        this.signaled = Boolean.valueOf(true);
                        disconnect();
                    }
                }
            }
        }
    }

    public void disconnect() {
        AppLog.logInfo("BridaVelConnector", "Disconnecting ...");
        stopPingTimer();
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException unused) {
        }
        this.sender.stop();
        this.reader.stop();
        this.state = "Disconnected";
    }

    public void logError(Class cls) {
        super.logError(ClientConnector.class);
    }

    public void onConnected(TcpConnection owner, SSLSocket socket2) {
        synchronized (this.stateLock) {
            if (owner == this.primary && this.secondary != null) {
                this.secondary.cancel();
            }
            if (this.state == "Connected" && owner != this.active) {
                disconnect();
            }
            this.active = owner;
            this.connector.target = socket2;
            this.socket = socket2;
            this.sender.heartbeatSent.set(0);
            this.reader.lastReceived.set(0);
            this.sender.start2("CommandSender");
            this.reader.start2("CommandReader");
            this.state = "Connected";
            connectTimer.schedule(new PingTask(this, 2), (long) this.reconnectDelay);
        }
    }

    public void startConnecting() {
        this.state = "Connecting";
        this.session.connected.set(false);
        AppLog.logInfo("BridaVelConnector", "Connecting ...");
        if (this.callback != null) {
            this.callback.onWorkerEvent(this, "Connecting");
        }
        synchronized (this.stateLock) {
            this.primary.connectAfter(0);
            if (this.secondary != null) {
                this.secondary.connectAfter(2000);
            }
        }
    }

    public void stopPingTimer() {
        CommandSender sender2 = this.sender;
        try {
            if (clientPingTimer != null) {
                clientPingTimer.cancel();
                clientPingTimer = null;
                sender2.dropPendingPings();
                sender2.heartbeatSent.set(0);
            }
        } catch (Exception unused) {
        }
    }

    public void stop() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        this.cancelled = true;
        synchronized (this.monitor) {
            this.monitor.notifyAll();
        }
    }

    public void setSecondaryAddress(int port, String address) {
        synchronized (this.stateLock) {
            if (!(address == null || address == this.secondaryHost)) {
                if (this.secondary != null) {
                    this.secondary.cancel();
                }
                this.secondaryHost = address;
                this.secondaryPort = port;
                AppLog.logInfo("BridaVelConnector", "Updating secondary connector address (" + address + ":" + port + ")");
                this.secondary = new TcpConnection(this, "Secondary", this.secondaryHost, this.secondaryPort);
            }
        }
    }

    public void prepare() {
        AppLog.logInfo("BridaVelConnector", "OnStart");
        connectTimer = new Timer("ConnectTimer");
    }
}
