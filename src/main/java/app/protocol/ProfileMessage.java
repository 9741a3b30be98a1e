package app.protocol;

public final class ProfileMessage extends Message2 {
    public ProfileMessage(int i, byte b) {
        super(i, b);
    }
}
