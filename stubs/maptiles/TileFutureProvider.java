// Stand-in for osmdroid's MapTileDownloader as app.ui.DeferredAction2's tile pre-cache uses it: a provider whose
// online tile layer is set later, held in an atomic reference.
package maptiles;

import maplayers.TileLayer;

import java.util.concurrent.atomic.AtomicReference;

public final class TileFutureProvider extends TileProvider {
    public final AtomicReference<TileLayer> future = new AtomicReference<TileLayer>();

    public TileFutureProvider(TileSource source) {
        super(source);
    }
}
