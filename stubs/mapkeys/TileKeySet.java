// Stand-in for osmdroid's MapTileAreaList as the pre-cache uses it: the tile indices to load ahead, in order.
package mapkeys;

import java.util.ArrayList;
import java.util.Collection;

public final class TileKeySet {
    public final ArrayList<Long> keys = new ArrayList<Long>();

    public TileKeySet(Collection<Long> keys) {
        this.keys.addAll(keys);
    }

    public TileKeyIterator iterator() {
        return new TileKeyIterator(this);
    }
}
