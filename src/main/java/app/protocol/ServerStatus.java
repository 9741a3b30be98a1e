package app.protocol;

/** The server's operating state: status 1 announces maintenance, 2 says the server is in maintenance mode. */
public final class ServerStatus extends Message2 {
    public byte status;

    public ServerStatus(int i, byte b) {
        super(i, b);
    }
}
