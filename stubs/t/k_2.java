// Stand-in for the code-scanner library's obfuscated decoder wrapper t.k_2 (internal, not served here): the open
// camera a, its decoder b, image size c, preview size d, view size e, display orientation f and whether the
// image is mirrored g, as app.media.CameraPreviewCallback reads them.
package t;

import android.graphics.Point;
import android.hardware.Camera;

import scanner.CodeScanner2;

public final class k_2 {
    public final Camera a;
    public final CodeScanner2 b;
    public final Point c;
    public final Point d;
    public final Point e;
    public final int f;
    public final boolean g;

    public k_2(Camera camera, CodeScanner2 decoder, Point imageSize, Point previewSize, Point viewSize, int orientation, boolean reverseHorizontal) {
        this.a = camera;
        this.b = decoder;
        this.c = imageSize;
        this.d = previewSize;
        this.e = viewSize;
        this.f = orientation;
        this.g = reverseHorizontal;
    }
}
