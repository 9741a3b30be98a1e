package app.protocol;

/** RESOURCE_FETCH (70) {FileID, Data}: one chunk of a requested file. */
public final class DataMessage extends Message2 {
    public String fileId;
    public byte[] data;

    public DataMessage(int i, byte b) {
        super(i, b);
    }
}
