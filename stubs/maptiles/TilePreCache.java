// Stand-in for osmdroid's MapTilePreCache (its fields are private in osmdroid 6.1.18): the keys to load ahead, the
// iterator over them, the drawable cache and the providers that app.ui.DeferredAction2's kind 23 works through.
package maptiles;

import mapcache.DrawableCache;
import mapkeys.TileKeyIterator;
import mapkeys.TileKeySet;

import java.util.ArrayList;

public final class TilePreCache {
    public final TileKeySet keySet;
    public final TileKeyIterator keyIterator;
    public final DrawableCache cache;
    public final ArrayList<TileProvider> providers;

    public TilePreCache(TileKeySet keySet, DrawableCache cache, ArrayList<TileProvider> providers) {
        this.keySet = keySet;
        this.keyIterator = keySet.iterator();
        this.cache = cache;
        this.providers = providers;
    }
}
