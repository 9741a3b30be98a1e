package app.events;

/**
 * Receives the events of any dispatcher (MultiTypeCallback kind 8): sender is the object that
 * raised the event, event the event object itself.
 */
public interface EventListener {

    void OnEvent(Object sender, Object event);
}
