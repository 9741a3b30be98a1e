// Stand-in for osmdroid's MapTileCache as the pre-cache uses it (get/put by tile index): the in-memory tile
// drawables.
package mapcache;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public final class DrawableCache {
    private final HashMap<Long, Drawable> tiles = new HashMap<Long, Drawable>();

    public synchronized Drawable get(long key) {
        return tiles.get(key);
    }

    public synchronized void put(long key, Drawable drawable) {
        if (drawable != null) {
            tiles.put(key, drawable);
        }
    }
}
