package app.events;

import app.fleet.call.ActiveCall;

import java.util.UUID;

/**
 * A participant event of a call: userId and peerName name the participant, deviceId its device,
 * type the event code (e.g. 1/12 talk start, 2/13 talk end).
 */
public final class CallEvent2 {
    public final UUID userId;
    public final String peerName;
    public final UUID deviceId;
    public final ActiveCall call;
    public final byte type;

    public CallEvent2(UUID userId, String peerName, UUID deviceId, ActiveCall call, byte type) {
        this.userId = userId;
        this.peerName = peerName;
        this.deviceId = deviceId;
        this.call = call;
        this.type = type;
    }
}
