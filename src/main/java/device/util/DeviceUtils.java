package device.util;

/**
 * Bit helpers over a permission/option mask: bit n stands for action or option n.
 */
public final class DeviceUtils {

    public static long setFlag(int bit, long mask) {
        return mask | (1L << bit);
    }

    public static long clearFlag(int bit, long mask) {
        return mask & ~(1L << bit);
    }

    public static boolean hasFlag(int bit, long mask) {
        return (mask & (1L << bit)) != 0;
    }
}
