package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** A body of named values, e.g. {Hash} (20 avatar, 22 logo request) or {Hash, Data} (21 image). */
public final class KeyValueMessage extends Message2 {
    private final ObjectNode values = mapper.createObjectNode();

    public KeyValueMessage(short s) {
        super(s, (byte) 0);
    }

    public void put(String value, String key) {
        this.values.put(key, value);
    }

    public void put(byte[] value, String key) {
        this.values.put(key, value);
    }

    public ObjectNode toJson() {
        return this.values;
    }
}
