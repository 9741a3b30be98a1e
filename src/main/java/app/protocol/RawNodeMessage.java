package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** WELSAFEN_POINT_UPDATE (73): a guard tour point {WelsaFenID, ID, Operation, ...}; node is the whole body. */
public final class RawNodeMessage extends Message2 {
    public ObjectNode node;

    public RawNodeMessage(int i, byte b) {
        super(i, b);
    }
}
