package app.protocol;

import java.util.UUID;

/**
 * OTAP_JOB_REQUEST (54) {Operation, JobID, Version, Content}: operation 0 applies the settings JSON in content,
 * operation 1 announces an APK job whose content follows in OTAP_JOB_CONTENT.
 */
public final class JobTimeMessage extends Message2 {
    public int operation;
    public UUID id;
    public String version;
    public String content;

    public JobTimeMessage(int i, byte b) {
        super(i, b);
    }
}
