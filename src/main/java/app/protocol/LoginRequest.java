package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import app.welsafen.UserStatus;

import device.hardware.BleUtils;

import java.util.UUID;

/**
 * Inbound SERVER_CONFIG (12) {CodecType, SampleRate, CodecMode, AudioPort, VideoPort, LocalPort}; outbound
 * DEVICE_CONFIG (13), the client's login: the account's login name and password, the device (user), tag,
 * RTP ssrc, client type and version, remote monitoring flag and the state of a pending update job.
 */
public final class LoginRequest extends Message2 {
    public int codecType;
    public int sampleRate;
    public int codecMode;
    public int audioPort;
    public int videoPort;
    public int localPort;

    public String login;
    public String password;
    public UserStatus user;
    public String tag;
    public int ssrc;
    public String clientType;
    public int versionCode;
    public String versionName;
    public int remoteMonitoring;
    public UUID jobId;
    public int jobState;

    public LoginRequest(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("Login", this.login);
        createObjectNode.put("Password", this.password);
        if (this.user != null) {
            // UserStatus(clientId, userId, deviceName, system info, group) as ClientSession builds it
            ObjectNode userNode = createObjectNode.putObject("User");
            userNode.put("ID", BleUtils.uuidToString(this.user.objectId));
            userNode.put("UserID", BleUtils.uuidToString(this.user.statusId));
            userNode.put("Name", this.user.login);
            userNode.put("DeviceDescription", this.user.deviceDescription);
            userNode.put("Group", this.user.avatarHash);
        }
        createObjectNode.put("Tag", this.tag);
        createObjectNode.put("Ssrc", this.ssrc);
        createObjectNode.put("ClientType", this.clientType);
        createObjectNode.put("VersionCode", this.versionCode);
        createObjectNode.put("VersionName", this.versionName);
        createObjectNode.put("RemoteMonitoring", this.remoteMonitoring);
        if (this.jobId != null) {
            createObjectNode.put("JobID", BleUtils.uuidToString(this.jobId));
            createObjectNode.put("JobState", this.jobState);
        }
        return createObjectNode;
    }
}
