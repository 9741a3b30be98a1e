package com.bridavel.codecs;

/**
 * The voice codec settings the server announces at login: sample rate and frame length. Until
 * then wideband 16 kHz with 20 ms frames applies.
 */
public final class Codec {
    public static int codecType = 0;
    public static int sampleRate = 16000;
    public static int frameMillis = 20;
    public static int frameSize = 320;
    public static Opus encoder;

    /**
     * Takes the server's codec type, sample rate and frame length in ms. Opus accepts 8, 12, 16,
     * 24 and 48 kHz and frames of 10, 20, 40 or 60 ms; other values keep the current setting.
     */
    public static void configure(int type, int rate, int millis) {
        codecType = type;
        if (rate == 8000 || rate == 12000 || rate == 16000 || rate == 24000 || rate == 48000) {
            sampleRate = rate;
        }
        if (millis == 10 || millis == 20 || millis == 40 || millis == 60) {
            frameMillis = millis;
        }
        frameSize = sampleRate / 1000 * frameMillis;
    }

    /**
     * Builds the codec for the current settings; it is also kept as the encoder to release on the
     * next configuration.
     */
    public static ICodec create() {
        try {
            encoder = new Opus(sampleRate, frameSize);
        } catch (Exception e) {
            encoder = null;
        }
        return encoder;
    }
}
