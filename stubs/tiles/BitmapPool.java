// Stand-in for osmdroid's BitmapPool (osmdroid 6.1.18 keeps its list private): the pool of reusable tile bitmaps
// that app.ui2.DispatchTask returns bitmaps to.
package tiles;

import android.graphics.Bitmap;

import java.util.LinkedList;

public final class BitmapPool {
    public final LinkedList<Bitmap> pool = new LinkedList<Bitmap>();
}
