package app.events;

import app.protocol.UpdateResponseMessage;
import app.protocol.VersionInfoMessage;

/**
 * The version check at login: connected with the server's version info when the login went
 * through (and the server offers a newer version), or not connected with the server's refusal.
 */
public final class ConnectionState {
    public final boolean connected;
    public final VersionInfoMessage serverInfo;
    public final UpdateResponseMessage error;

    public ConnectionState(boolean connected, VersionInfoMessage serverInfo, UpdateResponseMessage error) {
        this.connected = connected;
        this.serverInfo = serverInfo;
        this.error = error;
    }
}
