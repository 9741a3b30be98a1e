package app.events;

import app.protocol.TextMessage;

/** A text message from the server. */
public final class TextEvent {
    public TextMessage message;
}
