package app.protocol;

/**
 * UPDATE_BLOCK (16): inbound it carries the next chunk of the APK {Data}; the client sends it without a body to
 * ask for the next chunk.
 */
public final class ApkChunkMessage extends Message2 {
    public byte[] data;

    public ApkChunkMessage(int i, byte b) {
        super(i, b);
    }
}
