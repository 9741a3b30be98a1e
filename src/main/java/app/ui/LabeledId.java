/*
 * Pairs an integer id with the label shown for it in spinners.
 */
package app.ui;

public final class LabeledId {

    public final int id;

    public final String label;

    public LabeledId(final int id, final String label) {
        this.id = id;
        this.label = label;
    }
}
