/*
 * Abstract one-dimensional barcode reader base that holds reusable count and error arrays, plus
 * static helpers that nudge counts and test a four-bar ratio.
 */
package detector;

import com.google.zxing.oned.OneDReader;

public abstract class PatternScanner extends OneDReader {

    public final int[] patternCounts = new int[4];
    public final int[] dataCounts = new int[8];
    public final float[] oddErrors = new float[4];
    public final float[] evenErrors = new float[4];
    public final int[] oddCounts = new int[dataCounts.length / 2];
    public final int[] evenCounts = new int[dataCounts.length / 2];

    /**
     * Subtracts one from the bucket whose data value is smallest, scanning as many data entries as
     * there are buckets; ties keep the earliest index.
     */
    public static void decrementAtMinimum(int[] buckets, float[] data) {
        int indexOfMinDataValue = 0;
        float minValue = data[0];
        for (int i = 1; i < buckets.length; i++) {
            float value = data[i];
            if (value < minValue) {
                minValue = value;
                indexOfMinDataValue = i;
            }
        }
        buckets[indexOfMinDataValue] = buckets[indexOfMinDataValue] - 1;
    }

    /**
     * Adds one at the largest data value in the same way, keeping the earliest index on ties.
     */
    public static void incrementAtMaximum(int[] buckets, float[] data) {
        int indexOfMaxDataValue = 0;
        float maxValue = data[0];
        for (int i = 1; i < buckets.length; i++) {
            float value = data[i];
            if (value > maxValue) {
                indexOfMaxDataValue = i;
                maxValue = value;
            }
        }
        buckets[indexOfMaxDataValue] = buckets[indexOfMaxDataValue] + 1;
    }

    /**
     * Accepts four counts whose first two make up a bounded share of the total and whose largest
     * is under ten times the smallest. Example: {5,6,1,1} gives 11/13, about 0.85, then 6 < 10, so
     * it matches; all zeros give 0/0, and NaN fails both bounds and returns false.
     */
    public static boolean matchesPattern(int[] buckets) {
        int firstPairSum = buckets[0] + buckets[1];
        int totalSum = buckets[2] + firstPairSum + buckets[3];
        float ratio = (float) firstPairSum / totalSum;

        if (!(ratio >= 0.7916667F) || !(ratio <= 0.89285713F)) {
            return false;
        }

        int max = Integer.MIN_VALUE;
        int min = 0x7FFFFFFF;

        int array_item;

        int length = buckets.length;
        // Find min and max values in the array
        for (int i = 0; i < length; ++i) {
            array_item = buckets[i];

            if (array_item > max) {
                max = array_item;
            }

            if (array_item < min) {
                min = array_item;
            }
        }

        return max < min * 10;
    }
}
