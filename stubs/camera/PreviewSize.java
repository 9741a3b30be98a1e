// Stand-in for the code-scanner library's obfuscated preview size camera.PreviewSize (internal, not served here):
// the width and height the scanner view lays its preview out with.
package camera;

public final class PreviewSize {
    public final int width;
    public final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
