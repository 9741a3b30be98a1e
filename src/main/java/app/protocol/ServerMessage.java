package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * DATAEX (41) {ObjectType, Action, Payload}: a server list update. Action 0 is a full list, 1 add, 2 remove,
 * 3 update; payload holds the objects under "DataObjetcs".
 */
public final class ServerMessage extends Message2 {
    public int action;
    public int objectType;
    public ObjectNode payload;

    public ServerMessage(int i, byte b) {
        super(i, b);
    }
}
