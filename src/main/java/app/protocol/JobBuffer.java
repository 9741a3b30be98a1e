package app.protocol;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * An OTAP job being received (SettingsJson.jobs, keyed by id): OTAP_JOB_CONTENT chunks are written to stream
 * until the last one, then data holds the whole content and complete is set.
 */
public final class JobBuffer {
    public UUID id;
    public String version;
    public ByteArrayOutputStream stream;
    public byte[] data;
    public Boolean complete = Boolean.FALSE;
}
