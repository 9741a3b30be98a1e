package app.audio;

/**
 * Receives decoded audio frames: from AudioReader (received voice) and from SoundCapture
 * (captured voice). timestamp is the RTP time of a received frame, 0 for captured ones.
 */
public interface AudioListener
{
	void onAudioFrame(Object sender, short[] samples, long timestamp);
}
