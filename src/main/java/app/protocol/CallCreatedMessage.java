package app.protocol;

import java.util.UUID;

/** CALL_INVITE (34) {UserID, CallID, CallType}: a user invites this client to a call. */
public final class CallCreatedMessage extends Message2 {
    public UUID userId;
    public UUID callId;
    public byte callType;

    public CallCreatedMessage(int i, byte b) {
        super(i, b);
    }
}
