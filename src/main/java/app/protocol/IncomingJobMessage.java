package app.protocol;

/** STORAGE_JOB_REQUEST (48); the body stays in payload. */
public final class IncomingJobMessage extends Message2 {
    public IncomingJobMessage(int i, byte b) {
        super(i, b);
    }
}
