package app.protocol;

/** Contents of a CALL_CONTROL update of type 6: whether the call's media is connected. */
public final class ConnectedMessage {
    public final boolean connected;

    public ConnectedMessage(boolean connected) {
        this.connected = connected;
    }
}
