package app.protocol;

import java.util.UUID;

/** A state change of a chat media message: messageId names the message, type the change (e.g. 30, 60). */
public final class MediaMessageEvent {
    public UUID messageId;
    public byte type;
}
