package app.events;

/** A headset was plugged or unplugged; deviceType is "Wire" or "Bluetooth". */
public final class HeadsetEvent {
    public final boolean connected;
    public final String deviceType;

    public HeadsetEvent(boolean connected, String deviceType) {
        this.connected = connected;
        this.deviceType = deviceType;
    }
}
