package app.protocol;

/** RESOURCE_RESPONSE (68) {Status, FileID, Size}: the server's answer to a RESOURCE_REQUEST. */
public final class MediaRequest extends Message2 {
    public int status;
    public String fileId;
    public int size;

    public MediaRequest(int i, byte b) {
        super(i, b);
    }
}
