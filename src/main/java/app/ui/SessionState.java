/*
 * Mutable holder of one session's values: identifiers, names, connection details, status counters
 * and content paths. All fields are public, and it has no behaviour of its own.
 */
package app.ui;

import java.util.UUID;

public final class SessionState {
    public int statusCode;
    public int retryCount;
    public int flags;
    public long startTime;
    public UUID deviceId;
    public String deviceName;
    public UUID groupId;
    public String groupName;
    public UUID userId;
    public String userName;
    public UUID tokenId;
    public int priority;
    public String host;
    public String address;
    public String token;
    public int port;
    public UUID uuid;
    public String content;
    public String previewPath;
    public String dataPath;
    public int sequence;

    /**
     * Strings start empty rather than null, and UUIDs start null. content, previewPath, dataPath
     * and sequence are not assigned, so they keep Java's defaults of null and 0.
     */
    public SessionState() {
        this.uuid = null;
        this.statusCode = 0;
        this.retryCount = 0;
        this.flags = 0;
        this.startTime = 0L;
        this.deviceId = null;
        this.deviceName = "";
        this.groupId = null;
        this.groupName = "";
        this.userId = null;
        this.userName = "";
        this.tokenId = null;
        this.priority = 0;
        this.host = "";
        this.address = "";
        this.token = "";
        this.port = 0;
    }
}
