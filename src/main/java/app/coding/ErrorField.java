package app.coding;

/**
 * A Galois field GF(size), size a power of two, built from a primitive polynomial, for
 * Reed-Solomon error correction (MultiTypeCallback.correctErrors). generatorBase is the first
 * power of the generator whose roots the code uses (0 or 1).
 */
public final class ErrorField {
    public final int[] expTable;
    public final int[] logTable;
    public final int size;
    public final int generatorBase;
    public final ErrorPolynomial zero;
    public final ErrorPolynomial one;

    public ErrorField(int primitive, int size, int generatorBase) {
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        this.zero = new ErrorPolynomial(this, new int[] { 0 });
        this.one = new ErrorPolynomial(this, new int[] { 1 });
    }

    /** coefficient * x^degree. */
    public ErrorPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new ErrorPolynomial(this, coefficients);
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return expTable[size - logTable[a] - 1];
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }
}
