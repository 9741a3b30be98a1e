package app.protocol;

/** STORAGE_JOB_CONTENT_REQUEST (50); the body stays in payload. */
public final class JobContentRequest extends Message2 {
    public JobContentRequest(int i, byte b) {
        super(i, b);
    }
}
