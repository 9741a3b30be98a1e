package app.protocol;

/** DICTIONARY_REQUEST (61) {Mode}: mode 1 asks for the Bluetooth PTT devices. */
public final class PttConfigRequest extends Message2 {
    public int mode;

    public PttConfigRequest(int i, byte b) {
        super(i, b);
    }
}
