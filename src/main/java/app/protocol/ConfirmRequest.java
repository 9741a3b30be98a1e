package app.protocol;

import java.util.UUID;

/** COMMAND_REQUEST (74) {ID, Value}: the client answers with COMMAND_RESPONSE. */
public final class ConfirmRequest extends Message2 {
    public UUID id;
    public String value;

    public ConfirmRequest(int i, byte b) {
        super(i, b);
    }
}
