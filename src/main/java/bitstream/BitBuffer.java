/*
 * Holds either a byte array read as a bit stream or a byte matrix indexed by beta then channel,
 * and the type field records which one the constructor built. In byte mode, readBits consumes bits
 * most significant first and advances byteIndex and bitOffset, which remainingBits reads back. In
 * matrix mode the same two fields instead hold the column and row counts, which toString uses to
 * print the grid.
 */
package bitstream;

public final class BitBuffer {
    private static final int MATRIX = 0;
    private static final int BYTES = 1;
    /**
     * In byte mode, the count of bits already consumed from the byte at byteIndex (0 to 7); in
     * matrix mode, the row count.
     */
    public int bitOffset;
    public int byteIndex;
    public final Object data;
    public final int type;

    public BitBuffer(byte[] data) {
        this.type = BYTES;
        this.data = data;
    }

    public BitBuffer(int numChannels, int numBetas) {
        this.type = MATRIX;
        this.data = new byte[numBetas][numChannels];
        // Matrix mode reuses the position fields as dimensions: byteIndex is the column count and
        // bitOffset is the row count.
        this.byteIndex = numChannels;
        this.bitOffset = numBetas;
    }

    public void setByte(int channel, int beta, int value) {
        ((byte[][]) this.data)[beta][channel] = (byte) value;
    }

    public void setBit(int channel, int beta, boolean value) {
        ((byte[][]) this.data)[beta][channel] = (byte) (value ? 1 : 0);
    }

    public byte getByte(int channel, int beta) {
        return ((byte[][]) this.data)[beta][channel];
    }

    public int remainingBits() {
        // Byte mode only: with 4 bytes, byteIndex 1 and bitOffset 3, gives (4 - 1) * 8 - 3 = 21
        // bits.
        return (((byte[]) this.data).length - this.byteIndex) * 8 - this.bitOffset;
    }

    // Reads up to 32 bits, most significant bit first.
    public int readBits(int length) {
        // Zero, negative, over 32 or past the end is rejected before any position changes; a
        // 32-bit read can return a negative int.
        if (length <= 0 || length > 32 || length > remainingBits()) {
            throw new IllegalArgumentException(Integer.toString(length));
        }
        int i;
        byte[] buffer = (byte[]) this.data;
        int ret = 0;
        // Finish the partly used byte first: with bitOffset 3 and length 4, i = 5, four bits are
        // read, i becomes 1, the mask is (255 >> 4) << 1 = 0x1E, and bitOffset becomes 7.
        if (this.bitOffset > 0) {
            i = 8 - this.bitOffset;
            int bitReadLen = length < i ? length : i;
            i -= bitReadLen;
            ret = (buffer[this.byteIndex] & ((255 >> (8 - bitReadLen)) << i)) >> i;
            length -= bitReadLen;
            this.bitOffset += bitReadLen;
            if (this.bitOffset == 8) {
                this.bitOffset = 0;
                this.byteIndex += 1;
            }
        }
        // Past this point bitOffset is 0, because the first block either ran to the byte boundary
        // or used up all requested bits.
        if (length > 0) {
            while (length >= 8) {
                ret = (ret << 8) | (buffer[this.byteIndex] & 255);
                length -= 8;
                this.byteIndex += 1;
            }
            // Take the top remaining bits of the next byte and leave byteIndex on it, so the next
            // read resumes mid-byte.
            if (length > 0) {
                i = 8 - length;
                ret = (ret << length) | ((buffer[this.byteIndex] & ((255 >> i) << i)) >> i);
                this.bitOffset += length;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        switch (this.type) {
            case BYTES:
                return super.toString();
            default:
                // Rows are betas and columns are channels, read back from the fields the matrix
                // constructor set.
                int rows = this.bitOffset;
                int cols = this.byteIndex;
                StringBuilder sb = new StringBuilder((cols * 2) * rows + 2);
                // Each cell prints as " 0", " 1" or two spaces for any other value, with one line
                // per row.
                for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
                    byte[] row = ((byte[][]) this.data)[rowIndex];
                    for (int colIndex = 0; colIndex < cols; colIndex++) {
                        if (row[colIndex] == (byte) 0) {
                            sb.append(" 0");
                        } else if (row[colIndex] == (byte) 1) {
                            sb.append(" 1");
                        } else {
                            sb.append("  ");
                        }
                    }
                    sb.append('\n');
                }
                return sb.toString();
        }
    }
}
