package app.fleet.call;

import app.ui.MultiTypeCallback;
import app.ui.DispatchTask;

import app.welsafen.ClientSession;
import app.welsafen.ContactInfo;
import app.welsafen.TourRecord;
import app.welsafen.UserStatus;

import app.protocol.CallStatusMessage;
import app.protocol.CallRequestMessage;
import app.protocol.ConnectedMessage;
import app.protocol.ControlMessage2;
import app.protocol.CallCreateMessage;
import app.protocol.ResolutionMessage;
import app.protocol.CallUpdateMessage;
import app.protocol.CallCreatedMessage;
import app.protocol.CallEndedMessage;
import app.protocol.Message2;

import com.fasterxml.jackson.databind.node.ObjectNode;

import com.bridavel.BridaVelSystem;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.client.audiovideo.VideoManager;

import app.settings.AppSettings;
import device.hardware.DeviceHelper;

import app.events.CallAddedEvent;
import app.events.CallCreatedEvent;
import app.events.CallEndedEvent;
import app.events.CallEvent;
import app.events.CallRemovedEvent;

import lombok.SneakyThrows;

import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the call map and derives audio, video and tone state from it. Every method locks on this
 * instance.
 */
public final class CallManager2 {
    public static Timer callStateTimer;
    /**
     * recomputeCallState replaces this as a whole, so readers see one state snapshot at a time.
     */
    public volatile static CallState callState = new CallState();
    public ClientSession session;
    /**
     * Maps call id to call and holds both PendingCall and ConferenceCall values.
     */
    public ConcurrentHashMap calls;
    public MultiTypeCallback eventSink;
    public ConferenceCall currentCall;
    public UserStatus fallbackContact;
    public volatile Boolean speakerActive;
    public boolean localJoined;

    /**
     * Maps a start status to a call type: 0 to 1, 4 to 3, 11 to 11 and 15 to 12. Any other status
     * throws a checked Exception that SneakyThrows lets pass undeclared.
     */
    @SneakyThrows
    public static byte mapPttRequest(byte status) {
        switch (status) {
            case 0:
                return 1;
            case 4:
                return 3;
            case 11:
                return 11;
            case 15:
                return 12;
            default:
                throw new Exception("Invalid ptt request");
        }
    }

    /**
     * Does not put the call into calls; callers do that first so the following state update counts
     * it. Types 0 and 10 become active at once, while other types wait for a join status.
     */
    public final void addCall(ActiveCall call) {
        synchronized (this) {
            if (call.type == 0 || call.type == 10) {
                call.active = true;
            }

            CallAddedEvent e = new CallAddedEvent(call);
            call.onAdded.dispatchEvent(call, e);
            this.session.forwardEntityEvent(call);
        }
    }

    public final void endCall(ActiveCall call) {
        synchronized (this) {
            // The call leaves the map before the state update, so it no longer counts toward audio
            // or video.
            this.calls.remove(call.callId);
            this.removeCall(call);
            this.updateCallState(false);
            CallCreateMessage message = new CallCreateMessage(36, (byte) 0, 1);
            message.call = call;
            this.session.sendEvent(message);
        }
    }

    /**
     * Sets speakerActive only when a selected call's peer is the member and never clears it here.
     * Selected calls need a non-null peerId.
     */
    public final void onSpeakerJoined(TourRecord member) {
        synchronized (this) {
            Iterator iterator = this.calls.values().iterator();

            while (true) {
                ActiveCall call;
                // The inner loop skips unselected calls.
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    call = (ActiveCall) iterator.next();
                } while (!call.selected);

                if (call.peerId.equals(member.id)) {
                    this.speakerActive = true;
                }
            }
        }
    }

    public final void onCallUpdate(CallUpdateMessage event) {
        synchronized (this) {
            Object message = null;

            ActiveCall activeCall = (ActiveCall) calls.get(event.callId);
            if (activeCall == null) {
                return;
            }

            // type 5 carries rotation and resolution, type 6 the connection state
            if (event.type == 5) {
                message = new ResolutionMessage(event.data.get("Rotation").asInt(), event.data.get("Resolution").asInt());
            }

            if (event.type == 6) {
                message = new ConnectedMessage(event.data.get("Connected").asBoolean());
            }

            if (event.type == 5) {
                ResolutionMessage resolution = (ResolutionMessage) message;
                activeCall.rotation = resolution.rotation;
                activeCall.resolution = resolution.resolution;
            }

            if (event.type == 6) {
                activeCall.connected = ((ConnectedMessage) message).connected;
            }

            // Other update types are still dispatched, with a null message.
            activeCall.onUpdated.dispatchEvent(activeCall, new CallEvent(activeCall, event.type, message));

            if (session.listener != null) {
                BridaVelSystem system = BridaVelSystem.instance;
                CallEvent systemEvent = new CallEvent(activeCall, event.type, message);
                BridaVelSystem.callUpdatedEvents.dispatchEvent(system, systemEvent);
            }
            // A pending call is dropped on update type 0 or 1; only type 1 also refreshes call
            // state.
            if (activeCall instanceof PendingCall) {
                PendingCall pending = (PendingCall) activeCall;
                switch (event.type) {
                    case 0:
                        this.calls.remove(event.callId);
                        this.removeCall(pending);
                        break;
                    case 1:
                        this.calls.remove(event.callId);
                        this.removeCall(pending);
                        this.updateCallState(false);
                        break;
                }
            }

        }
    }

    /**
     * A pending call is made only when both the sender's status and this client's contact are
     * known; otherwise the message is ignored. The sender becomes the owner and this client the
     * peer, and the call id also serves as the session id.
     */
    public final void onCallCreated(CallCreatedMessage event) {
        synchronized (this) {
            UserStatus status = (UserStatus) this.session.dataStore.users.get(event.userId);
            ContactInfo info = (ContactInfo) this.session.dataStore.contacts.get(this.session.sessionId);
            if (status != null && info != null) {
                PendingCall pending = new PendingCall(event.callId, event.callId, event.callType, status.objectId, status.userName, (UUID) null, (String) null);
                pending.peerId = this.session.clientId;
                pending.peerName = info.name;
                // Stored without addCall, so no added event fires until onCallEnded accepts the
                // call.
                this.calls.put(pending.callId, pending);
                if (session.listener != null) {
                    BridaVelSystem system = BridaVelSystem.instance;
                    CallCreatedEvent createdEvent = new CallCreatedEvent();
                    createdEvent.call = pending;
                    BridaVelSystem.callCreatedEvents.dispatchEvent(system, createdEvent);
                }
            }

        }
    }

    /**
     * The first switch picks the map key for the status and the second applies it. For example, a
     * remote user sending status 0 gets a call stored and identified under that user's id.
     */
    public final void onCallStatus(CallStatusMessage msg) {
        synchronized (this) {
            byte status = msg.status;
            UUID targetCallId = msg.targetId;
            // These statuses always address the call by targetId.
            switch (status) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 10:
                case 21:
                case 15:
                case 16:
                case 17:
                case 18:
                    break;
                default:
                    // other statuses are keyed by the sender unless it is this client
                    if (!msg.userId.equals(this.session.clientId)) {
                        targetCallId = msg.userId;
                    }
            }

            switch (msg.status) {
                case 0:
                case 11: {
                    ConferenceCall call = new ConferenceCall(targetCallId, msg.sessionId, mapPttRequest(msg.status), msg.userId, msg.userName, msg.targetId, msg.targetName);
                    // Stored before addCall and the state update so that both see it.
                    this.calls.put(targetCallId, call);
                    this.session.notifyHostReady();
                    this.session.forwardGroupEvent(msg.userId, msg.userName, msg.deviceId, call, msg.status);
                    this.addCall(call);
                    this.updateCallState(false);
                    // Only a remotely started call sends a request back: action 0 for type 1 and
                    // action 4 for type 11.
                    if (!msg.userId.equals(this.session.clientId)) {
                        byte callType = call.type;
                        UUID callId = call.callId;
                        if (callType == 1) {
                            this.session.sendEvent(new CallRequestMessage(callId, (byte) 0));
                        } else if (callType == 11) {
                            this.session.sendEvent(new CallRequestMessage(callId, (byte) 4));
                        }
                    }
                    break;
                }
                case 1:
                case 12: {
                    // The entry under this key must be a ConferenceCall, or the cast throws.
                    ConferenceCall callToJoin = (ConferenceCall) this.calls.get(targetCallId);
                    if (callToJoin != null) {
                        callToJoin.rotation = msg.rotation;
                        callToJoin.resolution = msg.resolution;
                        // Only this client's own join makes the call active and video-capable.
                        if (msg.userId.equals(this.session.clientId)) {
                            callToJoin.active = true;
                            callToJoin.hasVideo = true;
                        }

                        callToJoin.participantContact = (UserStatus) this.session.dataStore.users.get(msg.userId);
                        // fallbackContact is used when the sender has no known status.
                        if (callToJoin.participantContact == null) {
                            callToJoin.participantContact = this.fallbackContact;
                        }
                        callToJoin.onParticipantChanged(msg.userId, msg.userName, msg.deviceId, msg.status);
                        session.forwardGroupEvent(msg.userId, msg.userName, msg.deviceId, callToJoin, msg.status);
                    }
                    // This is set even when no call matched. updateCallState plays the join tone
                    // once and then clears it.
                    this.localJoined = msg.userId.equals(this.session.clientId);
                    this.updateCallState(false);
                    break;
                }
                case 2:
                case 13: {
                    ConferenceCall callToLeave = (ConferenceCall) this.calls.get(targetCallId);
                    if (callToLeave != null) {
                        if (msg.userId.equals(this.session.clientId)) {
                            callToLeave.active = false;
                        }

                        // Leaving clears the shown participant contact.
                        callToLeave.participantContact = null;
                        callToLeave.onParticipantChanged(msg.userId, msg.userName, msg.deviceId, msg.status);
                        session.forwardGroupEvent(msg.userId, msg.userName, msg.deviceId, callToLeave, msg.status);
                    }

                    this.updateCallState(false);
                    break;
                }
                case 3:
                case 7:
                case 14:
                case 18: {
                    ConferenceCall callToStop = (ConferenceCall) this.calls.get(targetCallId);
                    if (callToStop != null) {
                        this.removeCall(callToStop);
                        this.calls.remove(targetCallId);
                        session.forwardGroupEvent(msg.userId, msg.userName, msg.deviceId, callToStop, msg.status);
                        if (callToStop == this.currentCall) {
                            this.session.onWorkerEvent(this, "StopCurrentCall");
                        }
                    }
                    this.updateCallState(false);
                    break;
                }
                case 4:
                case 15: {
                    // Unlike status 0/11 from a remote sender, PTT calls always stay keyed by
                    // targetId.
                    ConferenceCall pttCall = new ConferenceCall(targetCallId, msg.sessionId, mapPttRequest(msg.status), msg.userId, msg.userName, msg.targetId, msg.targetName);
                    this.calls.put(targetCallId, pttCall);
                    this.session.notifyHostReady();
                    session.forwardGroupEvent(msg.userId, msg.userName, msg.deviceId, pttCall, msg.status);
                    this.addCall(pttCall);
                    this.updateCallState(false);

                    if (!msg.userId.equals(this.session.clientId)) {
                        TourRecord sender = (TourRecord) BridaVelSystem.dataStore.groups.get(msg.targetId);
                        // The sender is looked up by targetId. A positive priority also raises the
                        // volume from the saved level when one is stored (savedVolume >= 0); tone
                        // 10 plays either way.
                        if (sender != null && sender.priority > 0) {
                            if (AppSettings.savedVolume >= 0) {
                                AppSettings.volume = DeviceHelper.setStreamVolumePercent(AppSettings.savedVolume, 3);
                            }
                            SoundManager.playNotification(10);
                        } else {
                            SoundManager.playNotification(10);
                        }
                    }
                    break;
                }
                case 5:
                case 16: {
                    ConferenceCall pttGranted = (ConferenceCall) this.calls.get(targetCallId);
                    if (pttGranted != null) {
                        pttGranted.rotation = msg.rotation;
                        pttGranted.resolution = msg.resolution;
                        if (msg.userId.equals(this.session.clientId)) {
                            pttGranted.active = true;
                            pttGranted.hasVideo = true;
                        }

                        pttGranted.participantContact = (UserStatus) this.session.dataStore.users.get(msg.userId);
                        if (pttGranted.participantContact == null) {
                            pttGranted.participantContact = this.fallbackContact;
                        }

                        pttGranted.onParticipantChanged(msg.userId, msg.userName, msg.deviceId, msg.status);
                        session.forwardGroupEvent(msg.userId, msg.userName, msg.deviceId, pttGranted, msg.status);
                        // Unlike 1/12, localJoined changes only when the call exists, and it is
                        // true only for this client on the selected call.
                        this.localJoined = msg.userId.equals(this.session.clientId) && pttGranted.selected == true;
                    }

                    this.updateCallState(false);
                    break;
                }
                case 6:
                case 17: {
                    ConferenceCall pttDenied = (ConferenceCall) this.calls.get(targetCallId);
                    if (pttDenied != null) {
                        // The denial tone plays only for other users' events on the selected call.
                        if (!msg.userId.equals(this.session.clientId) && pttDenied.selected == true) {
                            SoundManager.playNotification(9);
                        }

                        if (msg.userId.equals(this.session.clientId)) {
                            pttDenied.active = false;
                        }

                        pttDenied.participantContact = null;
                        pttDenied.onParticipantChanged(msg.userId, msg.userName, msg.deviceId, msg.status);
                        session.forwardGroupEvent(msg.userId, msg.userName, msg.deviceId, pttDenied, msg.status);
                    }

                    this.updateCallState(false);
                    break;
                }
                case 9:
                case 10:
                case 20:
                case 21: {
                    // Selection is exclusive: every call is cleared before this one is marked.
                    // Call state is not recomputed here.
                    ConferenceCall selectCall = (ConferenceCall) this.calls.get(targetCallId);
                    if (selectCall != null) {
                        TourRecord peer = (TourRecord) BridaVelSystem.dataStore.groups.get(selectCall.peerId);
                        // speakerActive follows the peer's speakerOn flag; an unknown peer gives
                        // false.
                        this.speakerActive = peer != null && peer.active == true;
                        this.currentCall = selectCall;
                        for (ActiveCall call : (Collection<ActiveCall>) calls.values()) {
                            call.selected = false;
                        }
                        selectCall.selected = true;
                        session.forwardGroupEvent(msg.userId, msg.userName, msg.deviceId, selectCall, msg.status);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    public final void handleSoundState(CallRequestMessage message) {
        synchronized (this) {
            this.session.handleSoundState(message.action, message.callId, message.payload);
        }
    }

    /**
     * The entry under callId must be a PendingCall. Response 0 promotes it through addCall and
     * keeps it mapped; any other response drops it.
     */
    public final void onCallEnded(CallEndedMessage msg) {
        synchronized (this) {
            PendingCall call = (PendingCall) this.calls.get(msg.callId);
            if (call != null) {
                CallEndedEvent e = new CallEndedEvent(call, msg.response);
                call.onPttEvent.dispatchEvent(call, e);
                if (session.listener != null) {
                    BridaVelSystem system = BridaVelSystem.instance;
                    CallEndedEvent systemEvent = new CallEndedEvent(call, msg.response);
                    BridaVelSystem.callEndedEvents.dispatchEvent(system, systemEvent);
                }
                if (msg.response != 0) {
                    this.calls.remove(msg.callId);
                    this.removeCall(call);
                } else {
                    this.addCall(call);
                    this.updateCallState(false);
                }
            }

        }
    }

    public final void sendControlRequest(UUID callId, int controlID, int param) {
        synchronized (this) {
            ControlMessage2 msg = new ControlMessage2(36, (byte) 0);
            msg.callId = callId;
            msg.controlId = controlID;
            msg.param = param;
            this.session.sendEvent(msg);
        }
    }

    /**
     * Reports the local camera of the call to the server: a CALL_CONTROL update of type 5 with
     * {Rotation, Resolution}, the shape onCallUpdate reads when a peer's video changes.
     */
    public final void setVideoParameters(UUID callId, int rotation, int resolution) {
        synchronized (this) {
            CallUpdateMessage msg = new CallUpdateMessage(36, (byte) 5);
            msg.callId = callId;
            ObjectNode data = Message2.mapper.createObjectNode();
            data.put("Rotation", rotation);
            data.put("Resolution", resolution);
            msg.data = data;
            this.session.sendEvent(msg);
        }
    }

    /**
     * Marks the call inactive and fires the removed events. It does not touch the calls map, so
     * callers remove the call themselves.
     */
    public final void removeCall(ActiveCall call) {
        synchronized (this) {
            call.active = false;
            CallRemovedEvent e = new CallRemovedEvent(call);
            call.onRemoved.dispatchEvent(call, e);
            if (this.session.listener != null) {
                BridaVelSystem system = BridaVelSystem.instance;
                CallRemovedEvent systemEvent = new CallRemovedEvent(call);
                BridaVelSystem.callRemovedEvents.dispatchEvent(system, systemEvent);
            }
        }
    }

    /**
     * Mirror of onSpeakerJoined: clears speakerActive when a selected call's peer leaves.
     */
    public final void onSpeakerLeft(TourRecord member) {
        synchronized (this) {
            Iterator iterator = this.calls.values().iterator();

            while (true) {
                ActiveCall call;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    call = (ActiveCall) iterator.next();
                } while (!call.selected);

                if (call.peerId.equals(member.id)) {
                    this.speakerActive = false;
                }
            }
        }
    }

    /**
     * Recomputes state and then applies it. immediate must be non-null when reached, because it is
     * unboxed.
     */
    public final void updateCallState(Boolean immediate) {
        synchronized (this) {
            this.recomputeCallState();
            // Activity counts as running while any media flag is set or any call is mapped, even
            // an inactive one.
            if (callState.mediaActive || callState.groupMediaActive || callState.receivingAudio || callState.receivingGroupAudio || !calls.isEmpty()) {
                BridaVelSystem.onCallActivityStarted();
            } else {
                BridaVelSystem.onCallActivityStopped();
            }
            this.session.applyAudioSettings();
            // appliedReceivingAudio is carried over by recompute, so an unapplied change stays
            // visible here until it is applied.
            if (callState.appliedReceivingAudio != callState.receivingAudio) {
                // Starting to receive, active media or an immediate request is applied at once and
                // cancels any pending delayed check.
                if (callState.receivingAudio || callState.mediaActive || immediate) {
                    if (callStateTimer != null) {
                        callStateTimer.cancel();
                        callStateTimer = null;
                    }

                    SoundManager.setPlaying(callState.receivingAudio);
                    callState.appliedReceivingAudio = callState.receivingAudio;
                    if (callState.receivingAudio) {
                        this.session.onWorkerEvent(this, "StartReceivingAudio");
                    } else {
                        this.session.onWorkerEvent(this, "StopReceivingAudio");
                    }
                } else {
                    // Stopping otherwise waits 1 s. Each change replaces the single static timer,
                    // so only the latest check runs.
                    if (callStateTimer != null) {
                        callStateTimer.cancel();
                        callStateTimer = null;
                    }

                    // schedule a delayed state check
                    callStateTimer = new Timer("CallStateCheck-Timer");
                    callStateTimer.schedule(new DispatchTask(this, 8), 1000L);
                }
            }

            // localJoined is reset right after, so the join tone plays once per join.
            if (this.localJoined && AppSettings.joinToneEnabled) {
                SoundManager.playNotification(4);
            }

            this.localJoined = false;

            if (callState.videoEnabled) {
                VideoManager.start();
            } else {
                VideoManager.stop();
            }
            SoundManager.setLoudspeakerForced(callState.speakerOutput);
        }
    }

    /**
     * Builds a fresh CallState from the calls map and session flags, then replaces callState.
     */
    public final void recomputeCallState() {
        synchronized (this) {
            boolean hasAudioOut = false;
            boolean hasGroupAudioOut = false;
            boolean hasVideo = false;
            boolean hasGroupVideo = false;
            boolean hasActiveSpeakerOut = false;
            // set only by call types 0 and 10
            boolean hasAnyCall = false;
            for (ActiveCall call : (Collection<ActiveCall>) this.calls.values()) {
                // Types 0 and 10 always count as video and as calls; active and muted only affect
                // audio and speaker output.
                switch (call.type) {
                    case 0:
                        if (!call.muted) {
                            hasActiveSpeakerOut |= call.active;
                        }

                        hasAudioOut |= call.active;
                        hasVideo = true;
                        hasAnyCall = true;
                        break;
                    case 1:
                    case 3: {
                        if (!call.muted) {
                            hasActiveSpeakerOut |= call.active;
                        }

                        // Types 1, 3, 11 and 12 are cast to ConferenceCall, so calls of these
                        // types must be conferences. Audio counts as received when any participant
                        // other than this client is present.
                        Iterator iterator = ((ConferenceCall) call).participants.keySet().iterator();

                        while (iterator.hasNext()) {
                            UUID peerId = (UUID) iterator.next();
                            hasAudioOut |= !peerId.equals(this.session.clientId);
                        }

                        hasVideo |= call.hasVideo;
                        break;
                    }
                    case 10:
                        if (!call.muted) {
                            hasActiveSpeakerOut |= call.active;
                        }

                        hasAudioOut |= call.active;
                        hasGroupAudioOut = true;
                        hasVideo = true;
                        hasGroupVideo = true;
                        hasAnyCall = true;
                        break;
                    case 11:
                    case 12: {
                        if (!call.muted) {
                            hasActiveSpeakerOut |= call.active;
                        }

                        // Works as for types 1 and 3, and also sets the group audio and video
                        // flags.
                        Iterator iterator = ((ConferenceCall) call).participants.keySet().iterator();

                        while (iterator.hasNext()) {
                            UUID peerId = (UUID) iterator.next();
                            hasAudioOut |= !peerId.equals(this.session.clientId);
                            hasGroupAudioOut |= !peerId.equals(this.session.clientId);
                        }

                        hasVideo |= call.hasVideo;
                        hasGroupVideo |= call.hasVideo;
                        break;
                    }
                    default:
                        break;
                }
            }

            CallState newState = new CallState();
            newState.receivingAudio = hasAudioOut;
            newState.receivingGroupAudio = hasGroupAudioOut;
            newState.localMedia = hasVideo;
            newState.videoEnabled = this.session.videoMonitored;
            // isBusy alone keeps media active and speaker output on.
            newState.mediaActive = hasVideo || this.session.audioMonitored;
            newState.groupMediaActive = hasGroupVideo || this.session.videoMonitored;
            newState.speakerOutput = hasActiveSpeakerOut || this.session.audioMonitored;
            // Carried over so updateCallState can compare against what was last applied.
            newState.appliedReceivingAudio = callState.appliedReceivingAudio;
            newState.callsPresent = hasAnyCall;
            // onMediaStarted fires only on a false-to-true change relative to the previous state.
            if (!callState.mediaActive && newState.mediaActive) {
                BridaVelSystem.onMediaStarted();
            }

            callState = newState;
            SoundManager.inCommunication = hasAnyCall;
        }
    }

    /** Puts the group on this client's scan list (SCAN_LIST_ENABLE, 83), so its calls are heard. */
    public final void enable(TourRecord group) {
        sendScanListState(group, true);
    }

    /** Takes the group off this client's scan list. */
    public final void disable(TourRecord group) {
        sendScanListState(group, false);
    }

    private void sendScanListState(TourRecord group, boolean enabled) {
        app.protocol.EnabledMessage message = new app.protocol.EnabledMessage(83, (byte) 0);
        message.groupId = group.id;
        message.enabled = enabled;
        this.session.sendEvent(message);
    }
}
