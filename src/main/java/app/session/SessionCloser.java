package app.session;

/** Something to close when a session is cleared (MultiTypeCallback.clearSession). */
public interface SessionCloser {

    void close();
}
