// Stand-in for osmdroid's tile loader as the pre-cache calls it: loads the drawable of one tile index, or null.
package maptiles;

import android.graphics.drawable.Drawable;

public interface TileSource {
    Drawable loadDrawable(long key) throws TileProviderException;
}
