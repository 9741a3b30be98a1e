/*
 * Holds a preview frame's width, height, stride, slice height and color format, all fixed at
 * construction. It also has rotation and state fields that callers may change and that start at 0.
 */
package app.media;

public final class PreviewFormat {
    public final int colorFormat;
    public final int height;
    public int rotation = 0;
    public final int sliceHeight;
    public int state = 0;
    public final int stride;
    public final int width;

    public PreviewFormat(int width, int height, int stride, int sliceHeight, int colorFormat) {
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.sliceHeight = sliceHeight;
        this.colorFormat = colorFormat;
    }
}
