// Stand-in for a bundled library's obfuscated cache entry (internal, not served here): the lock and the
// app.ui.FleetDatabase link through which app.ui2.DispatchTask reaches the cache map.
package cache;

import app.ui.FleetDatabase;

public final class CacheEntry {
    public final Object lock;
    public final FleetDatabase link;

    public CacheEntry(Object lock, FleetDatabase link) {
        this.lock = lock;
        this.link = link;
    }
}
