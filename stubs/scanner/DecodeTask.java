// Stand-in for the code-scanner library's obfuscated decode task (internal, not served here): one camera frame
// with the sizes needed to cut the scanner view's frame rect out of it and decode it with zxing.
package scanner;

import android.graphics.Point;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import t.o_2;

public final class DecodeTask {
    public final byte[] image;
    public final Point imageSize;
    public final Point previewSize;
    public final Point viewSize;
    public final o_2 viewFrameRect;
    public final int orientation;
    public final boolean reverseHorizontal;

    public DecodeTask(byte[] image, Point imageSize, Point previewSize, Point viewSize, o_2 viewFrameRect, int orientation, boolean reverseHorizontal) {
        this.image = image;
        this.imageSize = imageSize;
        this.previewSize = previewSize;
        this.viewSize = viewSize;
        this.viewFrameRect = viewFrameRect;
        this.orientation = orientation;
        this.reverseHorizontal = reverseHorizontal;
    }

    /**
     * Turns the frame's luminance plane to the display orientation, cuts out the part under the
     * view's frame rect and decodes it; throws ReaderException when no code is found.
     */
    public Result decode(MultiFormatReader reader) throws ReaderException {
        int width = imageSize.x;
        int height = imageSize.y;
        int turns = ((orientation % 360) + 360) % 360 / 90;
        byte[] data = rotate(image, width, height, turns);
        if (turns % 2 == 1) {
            width = imageSize.y;
            height = imageSize.x;
        }
        // The preview is centred in the view; view coordinates map onto the turned image by the
        // image-to-preview scale.
        float scaleX = (float) width / previewSize.x;
        float scaleY = (float) height / previewSize.y;
        int offsetX = (viewSize.x - previewSize.x) / 2;
        int offsetY = (viewSize.y - previewSize.y) / 2;
        int left = clamp(Math.round((viewFrameRect.a - offsetX) * scaleX), 0, width);
        int top = clamp(Math.round((viewFrameRect.b - offsetY) * scaleY), 0, height);
        int right = clamp(Math.round((viewFrameRect.c - offsetX) * scaleX), left, width);
        int bottom = clamp(Math.round((viewFrameRect.d - offsetY) * scaleY), top, height);
        if (right - left < 1 || bottom - top < 1) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, reverseHorizontal);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } finally {
            reader.reset();
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // Turns the width x height luminance plane clockwise by the given number of quarter turns.
    private static byte[] rotate(byte[] source, int width, int height, int turns) {
        if (turns == 0) {
            return source;
        }
        byte[] result = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = source[y * width + x];
                switch (turns) {
                    case 1:
                        result[x * height + (height - 1 - y)] = value;
                        break;
                    case 2:
                        result[(height - 1 - y) * width + (width - 1 - x)] = value;
                        break;
                    default:
                        result[(width - 1 - x) * height + y] = value;
                        break;
                }
            }
        }
        return result;
    }
}
