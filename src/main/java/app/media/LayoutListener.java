package app.media;

/**
 * Told by the video view when its surface is ready or changes size, so the layout is rebuilt.
 */
public interface LayoutListener {
    void updateLayout();
}
