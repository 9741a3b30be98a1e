package app.fleet.call;

import app.ui.MultiTypeCallback;

import java.util.UUID;

/**
 * Shared state of one call. The volatile flags can be written on one thread and read on another
 * without locking.
 */
public abstract class ActiveCall {

    public volatile int rotation;
    public volatile int resolution;
    public volatile boolean connected;

    public volatile boolean active = false;
    public volatile boolean held = false;
    public volatile boolean muted = false;
    public volatile boolean selected = false;
    public volatile boolean hasVideo = false;
    // Events
    public final MultiTypeCallback onAdded = new MultiTypeCallback(8);
    public final MultiTypeCallback onRemoved = new MultiTypeCallback(8);
    public final MultiTypeCallback onUpdated = new MultiTypeCallback(8);
    public final MultiTypeCallback onPttEvent = new MultiTypeCallback(8);
    // Properties
    public final byte type;
    public UUID callId;
    public UUID sessionId;
    public UUID ownerId;
    public String displayName;
    public UUID peerId;
    public String peerName;

    public ActiveCall(UUID callId, UUID sessionId, byte type, UUID ownerId, String displayName, UUID peerId, String peerName) {
        this.callId = callId;
        this.sessionId = sessionId;
        this.type = type;
        this.ownerId = ownerId;
        this.displayName = displayName;
        this.peerId = peerId;
        this.peerName = peerName;
        System.currentTimeMillis();
        // Missing ids are generated here. sessionId falls back to callId only after that fallback,
        // so a call given neither gets the same random id for both.
        if (callId == null) {
            this.callId = UUID.randomUUID();
        }
        if (sessionId == null) {
            this.sessionId = this.callId;
        }
    }


}
