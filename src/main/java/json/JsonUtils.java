package json;

import com.fasterxml.jackson.databind.JsonNode;

import device.hardware.BleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/** Reads typed values out of Jackson object nodes. */
public final class JsonUtils {

    /** The UUID held as text under key; null when the key is absent, null or empty. */
    public static UUID getUuid(JsonNode node, String key) {
        return BleUtils.readUuid(node, key);
    }

    /** The elements of the array under key, in order; empty when the key holds no array. */
    public static ArrayList<JsonNode> getArray(JsonNode node, String key) {
        ArrayList<JsonNode> list = new ArrayList<>();
        JsonNode array = node.get(key);
        if (array != null && array.isArray()) {
            Iterator<JsonNode> elements = array.elements();
            while (elements.hasNext()) {
                list.add(elements.next());
            }
        }
        return list;
    }
}
