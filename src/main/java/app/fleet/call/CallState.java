package app.fleet.call;

/**
 * One snapshot of the media state derived from the call table by
 * CallManager2.recomputeCallState; a new snapshot replaces the old one as a whole.
 */
public final class CallState {
    /** Audio is coming in from another participant of some call. */
    public boolean receivingAudio;
    /** Audio is coming in on a group call. */
    public boolean receivingGroupAudio;
    /** Some call carries video. */
    public boolean localMedia;
    /** The session is video-monitored (VideoManager.start and stop follow it). */
    public boolean videoEnabled;
    /** Media flows: a call with video, or the session is audio-monitored. */
    public boolean mediaActive;
    /**
     * Video goes out: a type-10 call, a video group call this client has joined or holds, or the
     * session is video-monitored.
     */
    public boolean groupMediaActive;
    /** Received audio goes to the loudspeaker. */
    public boolean speakerOutput;
    /** The receivingAudio value that updateCallState last applied to the sound system. */
    public boolean appliedReceivingAudio;
    /** A call of type 0 or 10 is present. */
    public boolean callsPresent;
}
