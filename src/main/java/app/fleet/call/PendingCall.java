package app.fleet.call;

import java.util.UUID;

/**
 * Call built from a created message; it is promoted or dropped when it ends.
 */
public final class PendingCall extends ActiveCall {

    public PendingCall(UUID callId, UUID sessionId, byte type, UUID ownerId, String displayName, UUID peerId, String peerName) {
        super(callId, sessionId, type, ownerId, displayName, peerId, peerName);
    }

}
