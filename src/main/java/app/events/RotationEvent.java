package app.events;

/** The device rotation changed and held; rotation is the camera rotation index. */
public final class RotationEvent {
    public int rotation;
}
