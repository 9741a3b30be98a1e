package app.welsafen;

/**
 * A dialled DTMF sequence as 16-bit samples, mixed into the outgoing audio frame by frame:
 * playPosition is how far it has been played locally, sendPosition how far it has been sent.
 */
public final class DtmfTone {
	/** The keypad: rows use frequencies[row], columns frequencies[4 + column]. */
	public static final char[][] keys = {
			{'1', '2', '3', 'A'},
			{'4', '5', '6', 'B'},
			{'7', '8', '9', 'C'},
			{'*', '0', '#', 'D'}};
	/** Row frequencies (Hz) 697..941, then column frequencies 1209..1633. */
	public static final double[] frequencies = {697.0, 770.0, 852.0, 941.0, 1209.0, 1336.0, 1477.0, 1633.0};

	public short[] samples;
	public int playPosition;
	public int sendPosition;
}
