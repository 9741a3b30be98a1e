package app.protocol;

/** STORAGE_STATUS_QUERY (46); the body stays in payload. */
public final class ConversationStatesMessage extends Message2 {
    public ConversationStatesMessage(int i, byte b) {
        super(i, b);
    }
}
