package app.events;

/** A login refused by the server; reason is its code (e.g. "invalid_password", "single_logon"). */
public final class LoginResult {
    public String reason;
}
