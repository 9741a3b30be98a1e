package app.protocol;

public final class UpdateResponseMessage extends Message2 {
    public String detail;
    public int retryCount;
    public byte status;

    public UpdateResponseMessage(int i, byte b) {
        super(i, b);
    }
}
