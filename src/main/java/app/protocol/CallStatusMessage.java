package app.protocol;

import java.util.UUID;

/**
 * CALL_RESPONSE (35) {Status, TargetID, UserID, SessionID, UserName, DeviceID, TargetName, Rotation, Resolution}:
 * a call or PTT state change (start, join, leave, stop, PTT start/granted/denied, select).
 */
public final class CallStatusMessage extends Message2 {
    public byte status;
    public UUID targetId;
    public UUID userId;
    public UUID sessionId;
    public String userName;
    public UUID deviceId;
    public String targetName;
    public int rotation;
    public int resolution;

    public CallStatusMessage(int i, byte b) {
        super(i, b);
    }
}
