package app.fleet.call;

import app.ui.MultiTypeCallback;

import app.welsafen.UserStatus;

import app.events.CallEvent2;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ConferenceCall extends ActiveCall {

    public final MultiTypeCallback participantEvents = new MultiTypeCallback(8);
    public UserStatus participantContact;

    /**
     * Maps participant id to name. ConcurrentHashMap rejects nulls, so adding needs a non-null id
     * and name.
     */
    public volatile ConcurrentHashMap participants = new ConcurrentHashMap();

    public ConferenceCall(UUID callId, UUID sessionId, byte type, UUID ownerId, String displayName, UUID peerID, String peerName) {
        super(callId, sessionId, type, ownerId, displayName, peerID, peerName);
    }

    /**
     * Codes 0/11, 1/12, 4/15 and 5/16 add or refresh the participant, and 2/13 and 6/17 remove it.
     * Any other code leaves the map alone but is still dispatched. Dispatch always follows the map
     * update.
     */
    public final void onParticipantChanged(UUID id, String name, UUID deviceId, byte eventType) {
        switch (eventType) {
            case 0:
            case 11:
                participants.put(id, name);
                break;
            case 1:
            case 12:
                participants.put(id, name);
                break;
            case 2:
            case 13:
                participants.remove(id);
                break;
            case 4:
            case 15:
                participants.put(id, name);
                break;
            case 5:
            case 16:
                participants.put(id, name);
                break;
            case 6:
            case 17:
                participants.remove(id);
                break;
            default:
                break;
        }
        participantEvents.dispatchEvent(this, new CallEvent2(id, name, deviceId, this, eventType));

    }

}
