/*
 * Holds a single-entry attribute array naming the galleryItemBackground theme attribute.
 */
package app.ui;

public abstract class GalleryStyleAttrs {

    public static final int[] galleryAttrs = new int[]{
            android.R.attr.galleryItemBackground
    };
}
