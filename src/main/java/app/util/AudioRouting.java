package app.util;

/** Maps an internal message code (1..84) to its index in the message type table. */
public abstract class AudioRouting {

    /** Codes start at 1 (UNKNOWN), indices at 0: PING (2) is 1, SYSTEM (84) is 83. */
    public static int categoryOf(int code) {
        return code - 1;
    }
}
