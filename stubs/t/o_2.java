// Stand-in for the code-scanner library's obfuscated rectangle t.o_2 (internal, not served here): left a, top b,
// right c, bottom d, as app.media.CameraPreviewCallback reads them.
package t;

public final class o_2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public o_2(int left, int top, int right, int bottom) {
        this.a = left;
        this.b = top;
        this.c = right;
        this.d = bottom;
    }
}
