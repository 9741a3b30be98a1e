package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

public final class EnabledMessage extends Message2 {
    public boolean enabled;

    public EnabledMessage(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("Enabled", this.enabled);
        return createObjectNode;
    }
}
