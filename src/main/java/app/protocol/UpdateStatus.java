package app.protocol;

/** PASSWORD_CHANGE_RESPONSE (45) {Updated}. */
public final class UpdateStatus extends Message2 {
    public boolean updated;

    public UpdateStatus(int i, byte b) {
        super(i, b);
    }
}
