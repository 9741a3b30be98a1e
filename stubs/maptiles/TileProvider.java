// Stand-in for osmdroid's MapTileModuleProviderBase as app.ui.DeferredAction2's tile pre-cache uses it: a tile
// provider module and the loader it loads tiles with.
package maptiles;

public class TileProvider {
    public final TileSource source;

    public TileProvider(TileSource source) {
        this.source = source;
    }

    public TileSource tileSource() {
        return source;
    }
}
