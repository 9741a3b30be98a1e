package app.protocol;

/** UPDATE_INFO (15) {Size}: byte size of the APK that follows in UPDATE_BLOCK chunks. */
public final class VersionSizeMessage extends Message2 {
    public int size;

    public VersionSizeMessage(int i, byte b) {
        super(i, b);
    }
}
