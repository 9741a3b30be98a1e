package app.protocol;

/**
 * DEVICE_CONTEXT (9): branding, allowed servers, audio device, sample rate, server log, backup server, ping
 * timeout (ms) and the hash of the custom logo. Texts are "" when the server leaves them out.
 */
public final class SettingsMessage extends Message2 {
    public String brandTitle = "";
    public String brandText = "";
    public boolean useCustomLogo;
    public boolean hideDemoLink;
    public boolean enableAllowedServers;
    public String allowedServers = "";
    public String brandColor = "";
    public String brandImage = "";
    public int brandOption;
    public boolean audioDeviceEnabled;
    public int audioDeviceOption;
    public int sampleRate;
    public boolean serverFlag;
    public boolean serverLog;
    public String backupServer = "";
    public int pingTimeout;
    public String logoHash = "";

    public SettingsMessage(int i, byte b) {
        super(i, b);
    }
}
