package app.welsafen;

import app.events.MediaProgressEvent;
import app.protocol.ChatMessageRecord;
import app.protocol.ConversationStatesMessage;
import app.protocol.IncomingJobMessage;
import app.protocol.JobContentMessage;
import app.protocol.JobContentRequest;
import app.protocol.JobStatesMessage;
import app.protocol.MediaMessageEvent;
import app.protocol.Message2;
import app.protocol.OutgoingJobMessage;
import app.ui.AppLog;
import app.ui.MultiTypeCallback;

import com.bridavel.BridaVelSystem;
import com.fasterxml.jackson.databind.JsonNode;

import device.hardware.BleUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Storage jobs (files and messages kept on the server). Content of an incoming job arrives in
 * STORAGE_JOB_CONTENT chunks and is saved under storagePath, named by the job id, once the chunk
 * with the last-chunk flag (bit 0 of DataFlags) is in; content of an outgoing job is sent when
 * the server requests it. Every storage message is passed on to the session's listener.
 */
public final class JobManager {
    /** Folder the received job content is saved in. */
    public static String storagePath;

    /** Incoming jobs whose content is not complete yet. */
    public int pendingCount;
    /** GMT calendar (MultiTypeCallback kind 6) for job times. */
    public MultiTypeCallback dispatcher;
    /** Content of outgoing jobs by job id (byte[]), sent when requested. */
    public HashMap outgoing;
    /** Content received so far by job id (ByteArrayOutputStream). */
    public HashMap incoming;
    public Object lock;
    public ClientSession session;
    /** Chat messages with an attachment by job id (ChatMessageRecord), until their content is in. */
    public final HashMap records = new HashMap();

    public final void onConversationStates(ConversationStatesMessage message) {
        notifyHost(message);
    }

    /**
     * A new job for this client, a chat message: it is stored and shown; the content of its attachment
     * is collected from now on.
     */
    public final void onIncomingJob(IncomingJobMessage message) {
        ChatMessageRecord record = readRecord(message);
        if (record != null && record.fileName != null) {
            synchronized (this.lock) {
                this.records.put(record.id, record);
                if (!this.incoming.containsKey(record.id)) {
                    this.incoming.put(record.id, new ByteArrayOutputStream());
                    this.pendingCount++;
                }
            }
        }
        if (record != null) {
            BridaVelSystem.handleIncomingMessage(record);
        }
        notifyHost(message);
    }

    /**
     * One chunk of a job's content; the last one completes the job and saves it. The chat hears of the
     * progress and, at the end, of the saved file (ChatMessageRecord.tempPath, sent by this manager).
     */
    public final void onJobContent(JobContentMessage message) {
        UUID jobId = message.jobId;
        if (jobId == null) {
            return;
        }
        ChatMessageRecord record;
        MediaProgressEvent progress = null;
        synchronized (this.lock) {
            record = (ChatMessageRecord) this.records.get(jobId);
            ByteArrayOutputStream content = (ByteArrayOutputStream) this.incoming.get(jobId);
            if (content == null) {
                content = new ByteArrayOutputStream();
                this.incoming.put(jobId, content);
                this.pendingCount++;
            }
            if (message.data != null) {
                content.write(message.data, 0, message.data.length);
            }
            if ((message.dataFlags & 1) != 0) {
                this.incoming.remove(jobId);
                this.records.remove(jobId);
                this.pendingCount--;
                save(jobId, content.toByteArray());
            } else if (record != null && record.size > 0) {
                progress = new MediaProgressEvent();
                progress.mediaId = jobId;
                progress.progress = (int) (content.size() * 100L / record.size);
            }
        }
        if (progress != null) {
            BridaVelSystem.mediaEvents.dispatchEvent(BridaVelSystem.instance, progress);
        } else if ((message.dataFlags & 1) != 0 && record != null && storagePath != null) {
            record.tempPath = new File(storagePath, jobId.toString()).getPath();
            BridaVelSystem.mediaEvents.dispatchEvent(this, record);
        }
        notifyHost(message);
    }

    /** The server asks for an outgoing job's content: it is sent as one last chunk. */
    public final void onJobContentRequest(JobContentRequest message) {
        UUID jobId = readJobId(message);
        byte[] data = null;
        if (jobId != null) {
            synchronized (this.lock) {
                data = (byte[]) this.outgoing.remove(jobId);
            }
        }
        if (data != null) {
            JobContentMessage reply = new JobContentMessage(49, (byte) 0);
            reply.jobId = jobId;
            reply.contentType = 0;
            reply.dataFlags = 1;
            reply.data = data;
            this.session.sendEvent(reply);
        }
        notifyHost(message);
    }

    /** The state of a sent chat message (State 30 taken by the server, 60 delivered) goes to the chat. */
    public final void onJobStates(JobStatesMessage message) {
        JsonNode body = readBody(message);
        if (body != null && BleUtils.readUuid(body, "JobID") != null) {
            MediaMessageEvent state = new MediaMessageEvent();
            state.messageId = BleUtils.readUuid(body, "JobID");
            state.type = (byte) body.path("State").asInt();
            BridaVelSystem.mediaEvents.dispatchEvent(BridaVelSystem.instance, state);
        }
        notifyHost(message);
    }

    public final void onOutgoingJob(OutgoingJobMessage message) {
        notifyHost(message);
    }

    /** Hands a storage message to the session's listener (the UI side). */
    public final void notifyHost(Message2 message) {
        BridaVelSystem host = this.session.listener;
        if (host != null) {
            host.OnEvent(this.session, message);
        }
    }

    /** JobID of a message whose BSON body stays in payload; null when absent or unreadable. */
    public static UUID readJobId(Message2 message) {
        if (message.payload == null || message.payload.length == 0) {
            return null;
        }
        try {
            JsonNode body = Message2.mapper.readTree(message.payload);
            return BleUtils.readUuid(body, "JobID");
        } catch (IOException | IllegalArgumentException e) {
            AppLog.logError("JobManager", "unreadable job message: " + e.getMessage());
            return null;
        }
    }

    /** The BSON body of a message that keeps it in payload; null when absent or unreadable. */
    public static JsonNode readBody(Message2 message) {
        if (message.payload == null || message.payload.length == 0) {
            return null;
        }
        try {
            return Message2.mapper.readTree(message.payload);
        } catch (IOException e) {
            AppLog.logError("JobManager", "unreadable job message: " + e.getMessage());
            return null;
        }
    }

    /**
     * The chat message of an incoming job {JobID, SenderID (user), DeviceID, SenderName, GroupID, Text,
     * Time, FileName, Size}; its kind (status) is 1 text, 3 image or 4 file. null without a JobID.
     */
    public static ChatMessageRecord readRecord(Message2 message) {
        JsonNode body = readBody(message);
        if (body == null || BleUtils.readUuid(body, "JobID") == null) {
            return null;
        }
        ChatMessageRecord record = new ChatMessageRecord();
        record.id = BleUtils.readUuid(body, "JobID");
        record.senderId = BleUtils.readUuid(body, "SenderID");
        record.deviceId = BleUtils.readUuid(body, "DeviceID");
        record.groupId = BleUtils.readUuid(body, "GroupID");
        record.targetType = record.groupId == null ? 0 : 1;
        record.senderName = body.path("SenderName").asText("");
        record.content = body.path("Text").asText("");
        record.time = new Date(body.path("Time").asLong(System.currentTimeMillis()));
        String fileName = body.path("FileName").asText("");
        record.fileName = fileName.isEmpty() ? null : fileName;
        record.size = body.path("Size").asInt();
        String lower = fileName.toLowerCase();
        record.status = record.fileName == null ? 1
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") ? 3 : 4;
        return record;
    }

    public static void save(UUID jobId, byte[] data) {
        String folder = storagePath;
        if (folder == null) {
            return;
        }
        File file = new File(folder, jobId.toString());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            AppLog.logError("JobManager", "cannot save job " + jobId + ": " + e.getMessage());
        }
    }
}
