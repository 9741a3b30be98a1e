package app.events;

/**
 * A dispatcher that EventListeners register on.
 */
public interface ListenerRegistry {

    void addListener(Object listener);

    void removeListener(Object listener);
}
