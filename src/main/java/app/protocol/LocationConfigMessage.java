package app.protocol;

/** GPS_BATCH_RESPONSE (31): location reporting settings; the body stays in payload. */
public final class LocationConfigMessage extends Message2 {
    public LocationConfigMessage(int i, byte b) {
        super(i, b);
    }
}
