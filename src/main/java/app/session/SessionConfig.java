package app.session;

/** The session a kind-18 MultiTypeCallback is built for and clears. */
public final class SessionConfig extends SessionState {
}
