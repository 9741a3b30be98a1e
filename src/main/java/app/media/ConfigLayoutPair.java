/*
 * Bundles one preview format with one layout rectangle as a list entry.
 */
package app.media;

public final class ConfigLayoutPair {
    public PreviewFormat config;
    public LayoutRect layout;
}
