package app.welsafen;

import java.util.UUID;

/** A device profile: the screen-SOS, man-down and emergency-voice-call settings. */
public final class DeviceProfile {
	/**
	 * No defaults are set here; applyUpdate presets timeout 0, tilt 30, free fall 2.0 and impact
	 * 20.0 before parsing.
	 */
	public UUID profileId;
	public String description;
	public boolean screenSos;
	public boolean manDown;
	public boolean emergencyVoiceCall;
	public UUID emergencyGroupId;
	public int manDownTimeout;
	public int manDownAlgorithm;
	public int tiltAngle;
	public float freeFallThreshold;
	public float impactThreshold;
}
