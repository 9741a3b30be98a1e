package app.events;

/** Remote monitoring (listen-in) was switched on or off. */
public final class MonitoringEvent {
}
