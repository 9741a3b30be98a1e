package app.protocol;

/** STORAGE_JOB_INFO (53); the body stays in payload. */
public final class OutgoingJobMessage extends Message2 {
    public OutgoingJobMessage(int i, byte b) {
        super(i, b);
    }
}
