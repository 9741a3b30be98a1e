package device.hardware;

import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Byte, UUID and JSON helpers shared by the protocol, the data store and the media code.
 * Multi-byte values on the wire are big-endian (network byte order).
 */
public final class BleUtils {
    public static final Random random = new Random();

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String uuidToString(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        return uuid.toString();
    }

    public static int readInt(int offset, byte[] data) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public static short readShort(int offset, byte[] data) {
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Unzips a message body: data holds the flags byte and the 4-byte length in front of
     * length bytes of gzip data.
     */
    public static byte[] decompress(int length, byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data, 5, length));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = gzip.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        gzip.close();
        return out.toByteArray();
    }

    /** The image bytes of a {Hash, Data} entry (BSON binary, or base64 text). */
    public static byte[] readBytes(ObjectNode node) {
        JsonNode data = node.get("Data");
        if (data == null || data.isNull()) {
            return new byte[0];
        }
        try {
            return data.binaryValue();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static UUID readUuid(JsonNode node, String key) {
        JsonNode value = node.get(key);
        if (value == null || value.isNull()) {
            return null;
        }
        String text = value.asText();
        if (text.isEmpty()) {
            return null;
        }
        return UUID.fromString(text);
    }

    public static ArrayList<ObjectNode> readArray(JsonNode node, String key) {
        ArrayList<ObjectNode> list = new ArrayList<>();
        JsonNode array = node.get(key);
        if (array != null && array.isArray()) {
            Iterator<JsonNode> elements = array.elements();
            while (elements.hasNext()) {
                JsonNode element = elements.next();
                if (element instanceof ObjectNode) {
                    list.add((ObjectNode) element);
                }
            }
        }
        return list;
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String toHexString(int length, byte[] data) {
        StringBuilder builder = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            builder.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return builder.toString();
    }
}
