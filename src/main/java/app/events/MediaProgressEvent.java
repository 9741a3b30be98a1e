package app.events;

import java.util.UUID;

/** Progress of a media (attachment) download, 0 to 100. */
public final class MediaProgressEvent {
    public UUID mediaId;
    public int progress;
}
