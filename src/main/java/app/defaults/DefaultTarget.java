package app.defaults;

/** The target of a MultiTypeCallback whose kind needs no object of its own. */
public final class DefaultTarget {
    public static final DefaultTarget INSTANCE = new DefaultTarget();

    private DefaultTarget() {
    }
}
