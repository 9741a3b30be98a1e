package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

/** A text sent on a call's channel: callId names the call, peerId and peerName the sender. */
public final class ChannelMessage extends Message2 {
    public UUID callId;
    public UUID peerId;
    public String peerName;
    public String text;

    /** Outbound COMMAND_REQUEST (74) from the action menu: the command kind for the object/user. */
    public UUID requestId;
    public int kind;
    public UUID objectId;
    public UUID userId;
    public UUID parentId;
    public String body;
    public String subject;
    public String note;

    public ChannelMessage(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode node = mapper.createObjectNode();
        node.put("ID", BleUtils.uuidToString(this.requestId));
        node.put("Kind", this.kind);
        node.put("ObjectID", BleUtils.uuidToString(this.objectId));
        node.put("UserID", BleUtils.uuidToString(this.userId));
        node.put("ParentID", BleUtils.uuidToString(this.parentId));
        node.put("Body", this.body);
        node.put("Subject", this.subject);
        node.put("Note", this.note);
        return node;
    }
}
