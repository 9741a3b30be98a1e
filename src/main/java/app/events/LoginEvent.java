package app.events;

/** The outcome of a login; message is the reason of a failure. */
public final class LoginEvent {
    public final boolean success;
    public final String message;

    public LoginEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
