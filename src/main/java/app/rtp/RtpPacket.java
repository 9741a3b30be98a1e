package app.rtp;

/**
 * An RTP packet over a byte buffer: data holds the bytes, length how many of them are used. The
 * fixed header is 12 bytes (version 2), followed by 4 bytes per CSRC and an optional extension.
 */
public final class RtpPacket {
    public byte[] data;
    public int length;

    public RtpPacket(int length, byte[] data) {
        this.length = length;
        this.data = data;
    }

    /**
     * Big-endian value of the bytes from begin up to end (exclusive), e.g. (data, 4, 8) reads the
     * 32-bit RTP timestamp.
     */
    public static long bytesToLong(byte[] buffer, int begin, int end) {
        long value = 0L;
        for (int i = begin; i < end; i++) {
            value = (value << 8) | (buffer[i] & 0xFF);
        }
        return value;
    }

    private void putLong(long value, int begin, int end) {
        for (int i = end - 1; i >= begin; i--) {
            data[i] = (byte) value;
            value >>>= 8;
        }
    }

    /**
     * Clears the header to version 2 with no payload.
     */
    public void reset() {
        for (int i = 0; i < 12; i++) {
            data[i] = 0;
        }
        data[0] = (byte) 0x80;
        length = 12;
    }

    public void setSsrc(int ssrc) {
        putLong(ssrc & 0xFFFFFFFFL, 8, 12);
    }

    public void setPayloadType(int payloadType) {
        data[1] = (byte) ((data[1] & 0x80) | (payloadType & 0x7F));
    }

    public void setSequence(int sequence) {
        putLong(sequence & 0xFFFF, 2, 4);
    }

    public void setTimestamp(long timestamp) {
        putLong(timestamp & 0xFFFFFFFFL, 4, 8);
    }

    public int getSequence() {
        return (int) bytesToLong(data, 2, 4);
    }

    public boolean isMarker() {
        return (data[1] & 0x80) != 0;
    }

    /**
     * 12 bytes, plus 4 per CSRC, plus the extension header and its words when the X bit is set.
     */
    public int getHeaderLength() {
        int headerLength = 12 + 4 * (data[0] & 0x0F);
        if ((data[0] & 0x10) != 0 && length >= headerLength + 4) {
            headerLength += 4 + 4 * (int) bytesToLong(data, headerLength + 2, headerLength + 4);
        }
        return headerLength;
    }

    /**
     * Copy of the bytes after the header; empty for packets shorter than the header.
     */
    public byte[] getPayload() {
        int offset = getHeaderLength();
        int size = length - offset;
        if (size <= 0) {
            return new byte[0];
        }
        byte[] payload = new byte[size];
        System.arraycopy(data, offset, payload, 0, size);
        return payload;
    }

    /**
     * Puts payload after the header and sets the length to match.
     */
    public void setPayload(byte[] payload, int size) {
        int offset = getHeaderLength();
        if (data.length < offset + size) {
            byte[] grown = new byte[offset + size];
            System.arraycopy(data, 0, grown, 0, offset);
            data = grown;
        }
        System.arraycopy(payload, 0, data, offset, size);
        length = offset + size;
    }
}
