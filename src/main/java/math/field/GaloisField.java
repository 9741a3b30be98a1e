package math.field;

import app.ui.FleetDatabase;

/**
 * Field arithmetic mod the prime 929, using exp/log tables built from powers of 3.
 */
public final class GaloisField {

    /**
     * Instance for GF(929, 3)
     */
    public static final GaloisField INSTANCE = new GaloisField();

    /**
     * Exp for GF(929, 3).
     */
    public final int[] expTable = new int[929];

    /**
     * Log for GF(929, 3).
     */
    public final int[] logTable = new int[929];
    /**
     * Zero constant.
     */
    public final FleetDatabase zero;
    /**
     * One constant.
     */
    public final FleetDatabase one;

    /**
     * Creates exp and log tables in GF(929, 3).
     */
    public GaloisField() {
        // The tables assume 3 generates every nonzero element. expTable[928] wraps back to 1,
        // which inverse(1) relies on.
        int x = 1;
        for (int i = 0; i < 929; i++) {
            expTable[i] = x;
            x *= 3;
            x = x % 929;
        }
        // Only indexes 0..927 are used, since expTable[928] repeats expTable[0]. logTable[0] is
        // never set and stays 0, so callers must rule out 0 first.
        for (int i = 0; i < 928; i++) {
            logTable[expTable[i]] = i;
        }
        // Created only after both tables are filled, so this field is complete when it is passed
        // in.
        zero = new FleetDatabase(this, new int[] { 0 });
        one = new FleetDatabase(this, new int[] { 1 });
    }

    /**
     * Adds two elements.
     * 
     * @param a
     *            First field element.
     * @param b
     *            Second field element.
     * @return a + b in GF(929, 3).
     */
    public final int add(final int a, final int b) {
        // Inputs must lie in 0..928. One reduction then suffices, e.g. 900 + 100 = 1000 -> 71.
        int result = a + b;
        result = result % 929;
        // ensure 0 <= result < 929
        return result;
    }

    /**
     * Calculates the inverse of a field element.
     * 
     * @param a
     *            Field element to be inverted.
     * @return a^-1 in GF(929, 3).
     */
    public final int inverse(final int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // 3^928 = 1, so the inverse exponent is 928 - log a. For a = 1 this reads expTable[928],
        // which holds 1.
        return expTable[928 - logTable[a]];
    }

    /**
     * Multiplies two field elements.
     * 
     * @param a
     *            First field element.
     * @param b
     *            Second field element.
     * @return a * b in GF(929, 3).
     */
    public final int multiply(final int a, final int b) {
        if (a == 0 || b == 0) {
            return 0;
        } else {
            // Exponents add mod 928, the order of the nonzero group, e.g. logs 900 + 100 -> 72.
            int result = (logTable[a] + logTable[b]) % 928;
            // ensure 0 <= result < 928
            result = expTable[result];
            return result;
        }
    }

}
