package app.protocol;

/** GPS_SERVER_REQUEST (26): the server asks for location reports; the body stays in payload. */
public final class TimingMessage extends Message2 {
    public TimingMessage(int i, byte b) {
        super(i, b);
    }
}
