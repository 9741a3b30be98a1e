package app.events;

import java.util.UUID;

/** A subscriber's sound state changed (e.g. 1 talking). */
public final class SubscriberStatus {
    public UUID subscriberId;
    public byte state;
}
