package app.protocol;

import java.util.UUID;

/** PTT_CONTROL (39) {CallID, Response}: the answer to an invitation; response 0 accepts it. */
public final class CallEndedMessage extends Message2 {
    public UUID callId;
    public byte response;

    public CallEndedMessage(int i, byte b) {
        super(i, b);
    }
}
