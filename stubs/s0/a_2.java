// Stand-in for the obfuscated library class s0.a_2 (internal, not in the tree): a Galois field GF(size) in the
// Reed-Solomon sense, built from a primitive polynomial, as app.ui.FleetDatabase.encode uses it. a is the table of
// powers of the generator, g the generator base, c the zero polynomial; c(x, y) multiplies, b(x) inverts and
// a(degree, coefficient) builds a one-term polynomial.
package s0;

public class a_2 {
    public final int[] a;
    public final int g;
    public final b_2 c;
    private final int[] logs;
    private final int size;

    /**
     * primitive is the field's reduction polynomial as bits (0x011D for GF(256)), size the number of elements.
     */
    public a_2(int primitive, int size, int generatorBase) {
        this.size = size;
        this.g = generatorBase;
        this.a = new int[size];
        this.logs = new int[size];
        int value = 1;
        for (int i = 0; i < size; i++) {
            a[i] = value;
            value <<= 1;
            if (value >= size) {
                value = (value ^ primitive) & (size - 1);
            }
        }
        for (int i = 0; i < size - 1; i++) {
            logs[a[i]] = i;
        }
        this.c = new b_2(this, new int[]{0});
    }

    /** Product of two field elements. */
    public int c(int x, int y) {
        if (x == 0 || y == 0) {
            return 0;
        }
        return a[(logs[x] + logs[y]) % (size - 1)];
    }

    /** Multiplicative inverse; 0 has none. */
    public int b(int x) {
        if (x == 0) {
            throw new ArithmeticException("0 has no inverse");
        }
        return a[(size - 1 - logs[x]) % (size - 1)];
    }

    /** The polynomial coefficient * x^degree. */
    public b_2 a(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return c;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new b_2(this, coefficients);
    }
}
