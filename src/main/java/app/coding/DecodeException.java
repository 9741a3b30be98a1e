package app.coding;

/** The received symbols hold more errors than the check symbols can correct. */
public final class DecodeException extends Exception {

    public DecodeException(String message) {
        super(message);
    }
}
