// Stand-in for a bundled library's obfuscated cache key (internal, not served here): a value compared by equality,
// used as the key app.ui2.DispatchTask removes from a cache map.
package cache;

public final class CacheKey {
    public final Object value;

    public CacheKey(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CacheKey && java.util.Objects.equals(value, ((CacheKey) other).value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(value);
    }
}
