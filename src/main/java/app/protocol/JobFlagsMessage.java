package app.protocol;

import java.util.UUID;

/** OTAP_JOB_CONTENT (57) {JobID, Data, Flags}: one chunk of a job; flags bit 0 marks the last one. */
public final class JobFlagsMessage extends Message2 {
    public UUID jobId;
    public byte[] data;
    public int flags;

    public JobFlagsMessage(int i, byte b) {
        super(i, b);
    }
}
