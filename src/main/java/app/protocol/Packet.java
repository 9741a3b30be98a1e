package app.protocol;

import android.location.Location;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.codec.ProtocolCodes;

import device.hardware.BleUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One frame on the TCP link. With headerSize 8: [int32 total length][int16 version 10000][int16 wire code][data],
 * data being the body [flags][int32 length][BSON | gzip(BSON)] or empty. With headerSize 6 (legacy):
 * [int32 total length][int16 wire code][raw data]. command is the internal code; ProtocolCodes maps it to the
 * wire and back. CommandReader strips the body prefix (and gunzips) before parse(), so data is plain BSON there.
 */
public final class Packet {
    public int version;
    public Boolean flag;
    public int headerSize;
    public int command;
    public byte[] data;

    public byte[] serialize() {
        int length = this.data != null ? this.data.length : 0;
        int total = this.headerSize + length;
        ByteBuffer buffer = ByteBuffer.allocate(total);
        buffer.putInt(total);
        if (this.headerSize == 8) {
            buffer.putShort((short) this.version);
        }
        buffer.putShort(ProtocolCodes.wireOf(this.command));
        if (length != 0) {
            buffer.put(this.data);
        }
        return buffer.array();
    }

    public Message2 parse() throws IOException {
        ObjectNode body = null;
        if (this.headerSize == 8 && this.data != null && this.data.length != 0) {
            JsonNode tree;
            synchronized (Message2.mapperLock) {
                tree = Message2.mapper.readTree(this.data);
            }
            if (tree instanceof ObjectNode) {
                body = (ObjectNode) tree;
            }
        }
        if (body == null) {
            body = Message2.mapper.createObjectNode();
        }
        Message2 message = decode(this.command, body);
        message.payload = this.data;
        if (this.headerSize != 8 && this.data != null) {
            message.input = new ByteArrayInputStream(this.data);
        }
        return message;
    }

    // Builds the message class of an inbound code and fills its fields from the BSON body.
    private static Message2 decode(int code, ObjectNode body) {
        byte type = 0;
        switch (code) {
            case 6: {
                VersionInfoMessage m = new VersionInfoMessage(code, type);
                m.compatible = bool(body, "Encryption");
                m.timestamp = body.path("ServerTime").asLong();
                m.versionName = text(body, "ServerVersion");
                m.checksum = text(body, "ProtocolVersion");
                m.versionCode = body.path("UpdateSize").asInt();
                return m;
            }
            case 7: {
                UpdateResponseMessage m = new UpdateResponseMessage(code, type);
                m.status = (byte) body.path("Reason").asInt();
                m.retryCount = body.path("UpdateSize").asInt();
                m.detail = text(body, "ServerVersion");
                return m;
            }
            case 8: {
                AuthResultMessage m = new AuthResultMessage(code, type);
                m.result = (byte) body.path("Result").asInt();
                m.sessionId = BleUtils.readUuid(body, "SessionID");
                return m;
            }
            case 9: {
                SettingsMessage m = new SettingsMessage(code, type);
                m.brandTitle = text(body, "BrandTitle");
                m.brandText = text(body, "BrandText");
                m.useCustomLogo = bool(body, "UseCustomLogo");
                m.hideDemoLink = bool(body, "HideDemoLink");
                m.enableAllowedServers = bool(body, "EnableAllowedServers");
                m.allowedServers = text(body, "AllowedServers");
                m.brandColor = text(body, "BrandColor");
                m.brandImage = text(body, "BrandImage");
                m.brandOption = body.path("BrandOption").asInt();
                m.audioDeviceEnabled = bool(body, "AudioDeviceEnabled");
                m.audioDeviceOption = body.path("AudioDeviceOption").asInt();
                m.sampleRate = body.path("SampleRate").asInt();
                m.serverFlag = bool(body, "ServerFlag");
                m.serverLog = bool(body, "ServerLog");
                // Absent when the server has no backup: null, which ClientSession stores and reads as "none".
                m.backupServer = body.hasNonNull("BackupServer") ? body.get("BackupServer").asText() : null;
                m.pingTimeout = body.path("PingTimeout").asInt();
                m.logoHash = text(body, "LogoHash");
                return m;
            }
            case 12: {
                LoginRequest m = new LoginRequest(code, type);
                m.codecType = body.path("CodecType").asInt();
                m.sampleRate = body.path("SampleRate").asInt();
                m.codecMode = body.path("CodecMode").asInt();
                m.audioPort = body.path("AudioPort").asInt();
                m.videoPort = body.path("VideoPort").asInt();
                m.localPort = body.path("LocalPort").asInt();
                return m;
            }
            case 15: {
                VersionSizeMessage m = new VersionSizeMessage(code, type);
                m.size = body.path("Size").asInt();
                return m;
            }
            case 16: {
                ApkChunkMessage m = new ApkChunkMessage(code, type);
                m.data = bytes(body, "Data");
                return m;
            }
            case 18: {
                ControlMessage m = new ControlMessage(code, type);
                m.mode = body.path("Mode").asInt();
                m.fileId = text(body, "FileID");
                m.size = body.path("Size").asInt();
                return m;
            }
            case 26:
                return new TimingMessage(code, type);
            case 29: {
                LocationMessage m = new LocationMessage(code, type);
                m.id = BleUtils.readUuid(body, "ID");
                m.name = text(body, "Name");
                Location location = new Location("server");
                location.setLatitude(body.path("Latitude").asDouble());
                location.setLongitude(body.path("Longitude").asDouble());
                location.setAccuracy((float) body.path("Accuracy").asDouble());
                location.setTime(body.path("Time").asLong());
                m.location = location;
                return m;
            }
            case 31:
                return new LocationConfigMessage(code, type);
            case 34: {
                CallCreatedMessage m = new CallCreatedMessage(code, type);
                m.userId = BleUtils.readUuid(body, "UserID");
                m.callId = BleUtils.readUuid(body, "CallID");
                m.callType = (byte) body.path("CallType").asInt();
                return m;
            }
            case 35: {
                CallStatusMessage m = new CallStatusMessage(code, type);
                m.status = (byte) body.path("Status").asInt();
                m.targetId = BleUtils.readUuid(body, "TargetID");
                m.userId = BleUtils.readUuid(body, "UserID");
                m.sessionId = BleUtils.readUuid(body, "SessionID");
                m.userName = text(body, "UserName");
                m.deviceId = BleUtils.readUuid(body, "DeviceID");
                m.targetName = text(body, "TargetName");
                m.rotation = body.path("Rotation").asInt();
                m.resolution = body.path("Resolution").asInt();
                return m;
            }
            case 36: {
                CallUpdateMessage m = new CallUpdateMessage(code, (byte) body.path("Type").asInt());
                m.callId = BleUtils.readUuid(body, "CallID");
                m.data = body.path("Data");
                return m;
            }
            case 38: {
                CallRequestMessage m = new CallRequestMessage(code, type);
                m.callId = BleUtils.readUuid(body, "CallID");
                m.action = (byte) body.path("Action").asInt();
                m.payload = (byte) body.path("State").asInt();
                return m;
            }
            case 39: {
                CallEndedMessage m = new CallEndedMessage(code, type);
                m.callId = BleUtils.readUuid(body, "CallID");
                m.response = (byte) body.path("Response").asInt();
                return m;
            }
            case 40: {
                CallRecord m = new CallRecord(code, type);
                m.groupId = BleUtils.readUuid(body, "GroupID");
                return m;
            }
            case 41: {
                ServerMessage m = new ServerMessage(code, type);
                m.objectType = body.path("ObjectType").asInt();
                m.action = body.path("Action").asInt();
                JsonNode payload = body.get("Payload");
                m.payload = payload instanceof ObjectNode ? (ObjectNode) payload : Message2.mapper.createObjectNode();
                return m;
            }
            case 43: {
                UserStateMessage m = new UserStateMessage(code, type);
                m.id = BleUtils.readUuid(body, "ID");
                m.state = BleUtils.readUuid(body, "StatusID");
                return m;
            }
            case 45: {
                UpdateStatus m = new UpdateStatus(code, type);
                m.updated = bool(body, "Updated");
                return m;
            }
            case 46:
                return new ConversationStatesMessage(code, type);
            case 48:
                return new IncomingJobMessage(code, type);
            case 49: {
                JobContentMessage m = new JobContentMessage(code, type);
                m.jobId = BleUtils.readUuid(body, "JobID");
                m.contentType = (byte) body.path("ContentType").asInt();
                m.dataFlags = (byte) body.path("DataFlags").asInt();
                m.data = bytes(body, "Data");
                return m;
            }
            case 50:
                return new JobContentRequest(code, type);
            case 51:
                return new JobStatesMessage(code, type);
            case 53:
                return new OutgoingJobMessage(code, type);
            case 54: {
                JobTimeMessage m = new JobTimeMessage(code, type);
                m.operation = body.path("Operation").asInt();
                m.id = BleUtils.readUuid(body, "JobID");
                m.version = text(body, "Version");
                m.content = text(body, "Content");
                return m;
            }
            case 57: {
                JobFlagsMessage m = new JobFlagsMessage(code, type);
                m.jobId = BleUtils.readUuid(body, "JobID");
                m.data = bytes(body, "Data");
                m.flags = body.path("Flags").asInt();
                return m;
            }
            case 59: {
                SettingsRequest m = new SettingsRequest(code, type);
                m.id = BleUtils.readUuid(body, "ID");
                return m;
            }
            case 61: {
                PttConfigRequest m = new PttConfigRequest(code, type);
                m.mode = body.path("Mode").asInt();
                return m;
            }
            case 63: {
                PttButtonMessage m = new PttButtonMessage(code, type);
                m.source = body.path("Source").asInt();
                m.key = body.path("Key").asInt();
                m.action = body.path("Action").asInt();
                m.pressed = bool(body, "Pressed");
                return m;
            }
            case 66: {
                TextMessage m = new TextMessage(code, type);
                m.text = text(body, "Text");
                return m;
            }
            case 68: {
                MediaRequest m = new MediaRequest(code, type);
                m.status = body.path("Status").asInt();
                m.fileId = text(body, "FileID");
                m.size = body.path("Size").asInt();
                return m;
            }
            case 70: {
                DataMessage m = new DataMessage(code, type);
                m.fileId = text(body, "FileID");
                m.data = bytes(body, "Data");
                return m;
            }
            case 72: {
                NodeMessage m = new NodeMessage(code, type);
                m.node = body;
                return m;
            }
            case 73: {
                RawNodeMessage m = new RawNodeMessage(code, type);
                m.node = body;
                return m;
            }
            case 74: {
                ConfirmRequest m = new ConfirmRequest(code, type);
                m.id = BleUtils.readUuid(body, "ID");
                m.value = text(body, "Value");
                return m;
            }
            case 75: {
                ConfirmResponse m = new ConfirmResponse(code, type);
                m.id = BleUtils.readUuid(body, "ID");
                m.value = text(body, "Value");
                m.status = body.path("Status").asInt();
                return m;
            }
            case 77: {
                MediaMessage m = new MediaMessage(code, type);
                m.media = (byte) body.path("Media").asInt();
                return m;
            }
            case 78:
                return new ProfileMessage(code, type);
            case 80: {
                EmergencyMessage m = new EmergencyMessage(code, type);
                m.emergencyId = BleUtils.readUuid(body, "EmergencyID");
                m.profileId = BleUtils.readUuid(body, "ProfileID");
                m.reason = (byte) body.path("Reason").asInt();
                m.clientId = BleUtils.readUuid(body, "ClientID");
                m.sessionId = BleUtils.readUuid(body, "SessionID");
                return m;
            }
            case 82: {
                EventRecord m = new EventRecord(code, type);
                m.id = BleUtils.readUuid(body, "EmergencyID");
                m.content = body.hasNonNull("Content") ? text(body, "Content") : null;
                m.senderId = BleUtils.readUuid(body, "ClientID");
                return m;
            }
            default:
                // PING, PONG, WARMUP, GPS_SERVER_CANCEL and the other codes without fields
                return new ServiceCommand(code, type);
        }
    }

    private static String text(ObjectNode body, String key) {
        JsonNode value = body.get(key);
        return value == null || value.isNull() ? "" : value.asText();
    }

    private static boolean bool(ObjectNode body, String key) {
        return body.path(key).asBoolean();
    }

    private static byte[] bytes(ObjectNode body, String key) {
        JsonNode value = body.get(key);
        if (value == null || value.isNull()) {
            return new byte[0];
        }
        try {
            return value.binaryValue();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
