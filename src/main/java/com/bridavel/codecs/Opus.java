package com.bridavel.codecs;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

/**
 * Mono Opus voice codec over concentus: one encoder for the captured frames and one decoder for
 * the received packets, both at the rate the server configured.
 */
public final class Opus implements ICodec {
    public final int sampleRate;
    public final int frameSize;
    private OpusEncoder encoder;
    private OpusDecoder decoder;

    public Opus(int sampleRate, int frameSize) throws OpusException {
        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
        this.encoder = new OpusEncoder(sampleRate, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        this.decoder = new OpusDecoder(sampleRate, 1);
    }

    /**
     * Encodes one frame of samples into output; returns the packet length in bytes.
     */
    @Override
    public int encode(byte[] output, short[] samples, int sampleCount) {
        try {
            return encoder.encode(samples, 0, sampleCount, output, 0, output.length);
        } catch (OpusException e) {
            return 0;
        }
    }

    /**
     * Decodes length bytes of packet into output; returns the number of samples written.
     */
    @Override
    public int decode(byte[] packet, short[] output, int length) {
        try {
            return decoder.decode(packet, 0, length, output, 0, output.length, false);
        } catch (OpusException e) {
            return 0;
        }
    }

    @Override
    public void reset() {
        encoder.resetState();
        decoder.resetState();
    }

    @Override
    public void release() {
        encoder = null;
        decoder = null;
    }
}
