package app.media;

/**
 * One rectangle of a video layout: position and size in view pixels, a tag (0 received video,
 * 2 camera inset) and a border colour (style). LayoutPlanner.rotateLayout sets index to the
 * viewport rotation; VideoLayout sets flags to the camera selection bits.
 */
public final class LayoutRect {
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    public final int tag;
    public final int style;
    public int index;
    public int flags;

    public LayoutRect(int left, int top, int width, int height, int tag, int style) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.tag = tag;
        this.style = style;
    }
}
