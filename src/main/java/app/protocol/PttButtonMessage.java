package app.protocol;

/** BEACON_REQUEST (63) {Source, Key, Action, Pressed}: a PTT button event relayed by the server. */
public final class PttButtonMessage extends Message2 {
    public int source;
    public int key;
    public int action;
    public boolean pressed;

    public PttButtonMessage(int i, byte b) {
        super(i, b);
    }
}
