package frame;

/**
 * Builds GAIA frames: start byte 0xFF, version 1, flags 0, payload length, vendor id and command
 * id (both big-endian), then the payload. The payload therefore starts at offset 8.
 */
public abstract class FrameBuilder {

    public static byte[] build(int vendor, int command, byte[] payload, int length) {
        byte[] frame = new byte[8 + length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 1;
        frame[2] = (byte) 0;
        frame[3] = (byte) length;
        frame[4] = (byte) (vendor >> 8);
        frame[5] = (byte) vendor;
        frame[6] = (byte) (command >> 8);
        frame[7] = (byte) command;
        System.arraycopy(payload, 0, frame, 8, length);
        return frame;
    }
}
