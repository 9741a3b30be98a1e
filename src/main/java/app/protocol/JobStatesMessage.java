package app.protocol;

/** STORAGE_JOB_STATE (51); the body stays in payload. */
public final class JobStatesMessage extends Message2 {
    public JobStatesMessage(int i, byte b) {
        super(i, b);
    }
}
