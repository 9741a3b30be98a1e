// Stand-in for osmdroid's tile-index iterator over a MapTileAreaList: walks the key set's indices once.
package mapkeys;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TileKeyIterator implements Iterator<Long> {
    private final TileKeySet set;
    private int position;

    public TileKeyIterator(TileKeySet set) {
        this.set = set;
    }

    @Override
    public boolean hasNext() {
        return position < set.keys.size();
    }

    @Override
    public Long next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return set.keys.get(position++);
    }
}
