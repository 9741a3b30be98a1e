package app.protocol;

import java.util.Date;
import java.util.UUID;

/**
 * One chat message as the chat screen shows it: sent to a user (targetType 0) or a group (1), with
 * an optional attachment (fileName) that is downloaded to tempPath before it is moved into its
 * media folder.
 */
public final class ChatMessageRecord {
    public UUID id;
    public UUID senderId;
    public UUID groupId;
    /** The sender's device. */
    public UUID deviceId;
    public String senderName;
    public String content;
    public Date time;
    public int status;
    public int targetType;
    public String fileName;
    public String tempPath;
    /** Size of the attachment in bytes. */
    public int size;

    /** The attachment's file name, null for a plain text message. */
    public String getAttachment() {
        return fileName;
    }
}
