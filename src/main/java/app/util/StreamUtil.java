package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads sound resources. */
public abstract class StreamUtil {

    /**
     * Reads the whole stream as 16-bit little-endian mono PCM. A WAV file is accepted too: its
     * header is skipped up to the samples of the "data" chunk. The stream is closed.
     */
    public static short[] readSamples(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            stream.close();
        }
        byte[] bytes = out.toByteArray();
        int start = 0;
        int end = bytes.length;
        if (bytes.length >= 12 && bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F') {
            int position = 12;
            while (position + 8 <= bytes.length) {
                int chunkSize = (bytes[position + 4] & 0xFF) | ((bytes[position + 5] & 0xFF) << 8)
                        | ((bytes[position + 6] & 0xFF) << 16) | ((bytes[position + 7] & 0xFF) << 24);
                if (bytes[position] == 'd' && bytes[position + 1] == 'a' && bytes[position + 2] == 't'
                        && bytes[position + 3] == 'a') {
                    start = position + 8;
                    end = Math.min(bytes.length, start + chunkSize);
                    break;
                }
                position += 8 + chunkSize + (chunkSize & 1);
            }
        }
        short[] samples = new short[(end - start) / 2];
        for (int i = 0; i < samples.length; i++) {
            int offset = start + i * 2;
            samples[i] = (short) ((bytes[offset] & 0xFF) | (bytes[offset + 1] << 8));
        }
        return samples;
    }
}
