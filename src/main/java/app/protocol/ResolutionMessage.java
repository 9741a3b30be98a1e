package app.protocol;

/** Contents of a CALL_CONTROL update of type 5: video rotation and resolution. */
public final class ResolutionMessage {
    public final int rotation;
    public final int resolution;

    public ResolutionMessage(int rotation, int resolution) {
        this.rotation = rotation;
        this.resolution = resolution;
    }
}
