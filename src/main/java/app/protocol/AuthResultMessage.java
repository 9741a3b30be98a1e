package app.protocol;

import java.util.UUID;

/** LOGIN_RESPONSE (8) {Result, SessionID}: result 0 is logged in. */
public final class AuthResultMessage extends Message2 {
    public byte result;
    public UUID sessionId;

    public AuthResultMessage(int i, byte b) {
        super(i, b);
    }
}
