package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** WELSAFEN_UPDATE (72): a guard tour {ID, Operation, ...}; node is the whole body. */
public final class NodeMessage extends Message2 {
    public ObjectNode node;

    public NodeMessage(int i, byte b) {
        super(i, b);
    }
}
