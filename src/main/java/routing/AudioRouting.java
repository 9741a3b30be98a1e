package routing;

/**
 * Int-valued enum helper: the values of an n-constant enum are 1..n (0 stands for none), and
 * ordinal maps a value back to its 0-based position, so 0 gives -1.
 */
public abstract class AudioRouting {

    public static int ordinal(int value) {
        return value - 1;
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
