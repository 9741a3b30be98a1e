package app.protocol;

public final class TextMessage extends Message2 {
    public String text;

    public TextMessage(int i, byte b) {
        super(i, b);
    }
}
