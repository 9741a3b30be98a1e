package com.bridavel.codecs;

/**
 * A voice codec: PCM frames in, packets out, and back.
 */
public interface ICodec {
    int encode(byte[] output, short[] samples, int sampleCount);

    int decode(byte[] packet, short[] output, int length);

    void reset();

    void release();
}
