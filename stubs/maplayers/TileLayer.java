// Stand-in for osmdroid's online tile source with its usage policy: the policy flags; flag 2 means the layer's
// tiles must not be loaded ahead of display.
package maplayers;

public final class TileLayer {
    public final Config config;

    public TileLayer(int flags) {
        this.config = new Config(flags);
    }

    public static final class Config {
        public final int flags;

        public Config(int flags) {
            this.flags = flags;
        }
    }
}
