package app.events;

/** Progress of the application update download, 0 to 100. */
public final class DownloadProgressEvent {
    public int percent;
}
