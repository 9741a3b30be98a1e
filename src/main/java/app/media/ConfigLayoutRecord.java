/*
 * Same two fields as ConfigLayoutPair, added to entries through addRecord.
 */
package app.media;

public final class ConfigLayoutRecord {
    public PreviewFormat config;
    public LayoutRect layout;
}
