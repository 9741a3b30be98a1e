// Stand-in for osmdroid's CantContinueException as its tile loaders throw it: a tile provider cannot load tiles
// now.
package maptiles;

public final class TileProviderException extends Exception {
    public TileProviderException(String message) {
        super(message);
    }
}
