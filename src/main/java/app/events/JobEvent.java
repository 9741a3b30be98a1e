package app.events;

/** The job (task) list changed on the server. */
public final class JobEvent {
}
