// Stand-in for the obfuscated library class s0.b_2 (internal, not in the tree): a polynomial over the field s0.a_2,
// as app.ui.FleetDatabase.encode uses it. b holds the coefficients from the highest degree down, with no leading
// zeros except for the zero polynomial {0}.
package s0;

public class b_2 {
    public final a_2 a;
    public final int[] b;

    public b_2(a_2 field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.a = field;
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        int[] kept = new int[coefficients.length - first];
        System.arraycopy(coefficients, first, kept, 0, kept.length);
        this.b = kept;
    }

    /** Coefficient of x^degree. */
    public int c(int degree) {
        return b[b.length - 1 - degree];
    }

    /** Degree of the polynomial. */
    public int d() {
        return b.length - 1;
    }

    /** Whether this is the zero polynomial. */
    public boolean e() {
        return b[0] == 0;
    }

    /** Sum (which is also the difference, as addition in the field is XOR). */
    public b_2 a(b_2 other) {
        if (!a.equals(other.a)) {
            throw new IllegalArgumentException("Polynomials are over different fields");
        }
        int[] longer = b.length >= other.b.length ? b : other.b;
        int[] shorter = longer == b ? other.b : b;
        int[] sum = longer.clone();
        int offset = longer.length - shorter.length;
        for (int i = 0; i < shorter.length; i++) {
            sum[offset + i] ^= shorter[i];
        }
        return new b_2(a, sum);
    }

    /** Product with another polynomial. */
    public b_2 g(b_2 other) {
        if (!a.equals(other.a)) {
            throw new IllegalArgumentException("Polynomials are over different fields");
        }
        if (e() || other.e()) {
            return a.c;
        }
        int[] product = new int[b.length + other.b.length - 1];
        for (int i = 0; i < b.length; i++) {
            for (int j = 0; j < other.b.length; j++) {
                product[i + j] ^= a.c(b[i], other.b[j]);
            }
        }
        return new b_2(a, product);
    }

    /** Product with coefficient * x^degree. */
    public b_2 h(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return a.c;
        }
        int[] product = new int[b.length + degree];
        for (int i = 0; i < b.length; i++) {
            product[i] = a.c(b[i], coefficient);
        }
        return new b_2(a, product);
    }
}
