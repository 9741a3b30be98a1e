package app.welsafen;

import app.protocol.ConversationStatesMessage;
import app.protocol.IncomingJobMessage;
import app.protocol.JobContentMessage;
import app.protocol.JobContentRequest;
import app.protocol.JobStatesMessage;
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

    public final void onConversationStates(ConversationStatesMessage message) {
        notifyHost(message);
    }

    /** A new job for this client: its content is collected from now on. */
    public final void onIncomingJob(IncomingJobMessage message) {
        UUID jobId = readJobId(message);
        if (jobId != null) {
            synchronized (this.lock) {
                if (!this.incoming.containsKey(jobId)) {
                    this.incoming.put(jobId, new ByteArrayOutputStream());
                    this.pendingCount++;
                }
            }
        }
        notifyHost(message);
    }

    /** One chunk of a job's content; the last one completes the job and saves it. */
    public final void onJobContent(JobContentMessage message) {
        UUID jobId = message.jobId;
        if (jobId == null) {
            return;
        }
        synchronized (this.lock) {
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
                this.pendingCount--;
                save(jobId, content.toByteArray());
            }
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

    public final void onJobStates(JobStatesMessage message) {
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
