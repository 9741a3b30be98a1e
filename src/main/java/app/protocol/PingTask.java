package app.protocol;

import app.ui.AppLog;

import java.util.TimerTask;

/**
 * Connector timer jobs. Kind 0 (ClientPingTimer, while transmitting): sends a PING. Kind 1 (ServerPingTimer):
 * wakes the connector so that it checks the server ping timeout. Kind 2 (ConnectTimer, once after a connect):
 * drops a link on which the server has not answered the login in time.
 */
public final class PingTask extends TimerTask {
    public final ClientConnector connector;
    public final int kind;

    public PingTask(ClientConnector connector, int kind) {
        this.connector = connector;
        this.kind = kind;
    }

    public void run() {
        ClientConnector connector = this.connector;
        switch (this.kind) {
            case 0:
                connector.sender.send(new ServiceCommand(2, (byte) 0));
                break;
            case 1:
                synchronized (connector.monitor) {
                    connector.signaled = Boolean.TRUE;
                    connector.monitor.notifyAll();
                }
                break;
            default:
                synchronized (connector.stateLock) {
                    if (!connector.state.equals("Connected") || connector.session.connected.get()) {
                        return;
                    }
                    AppLog.logError("BridaVelConnector", "No login response from the server");
                    connector.disconnect();
                }
                synchronized (connector.monitor) {
                    connector.signaled = Boolean.TRUE;
                    connector.monitor.notifyAll();
                }
                break;
        }
    }
}
