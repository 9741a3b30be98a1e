package app.barcode.detector;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.zxing.common.BitMatrix;

/**
 * Finds a barcode's start and end guard patterns row by row and returns their corners in one
 * eight-slot array.
 */
public abstract class BarcodeCornerDetector {

    /**
     * scanForCorners returns first-row start, first-row end, last-row start and last-row end; for
     * the start pattern these go into slots 0, 4, 1 and 5.
     */
    public static final int[] topIndices = { 0, 4, 1, 5 };

    /**
     * The same mapping for the end pattern goes into slots 6, 2, 7 and 3, so slot 3 is its
     * last-row right edge.
     */
    public static final int[] bottomIndices = { 6, 2, 7, 3 };

    /**
     * Relative bar widths, alternating set and unset pixels and starting with a set-pixel bar.
     */
    public static final int[] startPattern = { 8, 1, 1, 1, 1, 1, 1, 3 };

    public static final int[] endPattern = { 7, 1, 1, 3, 1, 1, 1, 2, 1 };

    /**
     * Returns {first x, x just past the pattern} for the first window on row middleY that scores
     * below 0.42, or null. sums must be at least pattern.length long and is overwritten.
     */
    public static int[] scanForPattern(BitMatrix bitMatrix, int middleX, int middleY, int width, int[] pattern, int[] sums) {
        Arrays.fill(sums, 0, sums.length, 0);

        // move left over set pixels, at most 3 steps
        int xi = 0;
        // Backs up at most 3 pixels, so a scan that starts inside a bar still captures its left
        // edge.
        while (bitMatrix.get(middleX, middleY) && middleX > 0) {
            if (xi++ >= 3) {
                break;
            }
            middleX--;
        }

        int currentPattern = 0;
        int firstX = middleX;
        int patternLength = pattern.length;
        boolean isWhite = false;
        for (xi = middleX; xi < width; xi++) {
            if (bitMatrix.get(xi, middleY) != isWhite) {
                sums[currentPattern]++;
            } else {
                if (currentPattern == patternLength - 1) {
                    if (patternScore(sums, pattern) < 0.42f) {
                        return new int[] { firstX, xi };
                    }
                    // The window slides by two runs, not one, so it always begins on a set-pixel
                    // bar; firstX moves past the two dropped runs.
                    firstX += sums[0] + sums[1];
                    System.arraycopy(sums, 2, sums, 0, currentPattern - 1);
                    sums[currentPattern - 1] = 0;
                    sums[currentPattern] = 0;
                    currentPattern--;
                } else {
                    currentPattern++;
                }
                sums[currentPattern] = 1;
                isWhite = !isWhite;
            }
        }

        // A pattern that runs into the right edge ends at the last column, so its end is inclusive
        // here.
        if (currentPattern == patternLength - 1 && patternScore(sums, pattern) < 0.42f) {
            return new int[] { firstX, xi - 1 };
        }
        return null;
    }

    /**
     * Returns the four corners of one pattern stack, or all nulls when none is found or the stack
     * spans fewer than 10 rows.
     */
    public static ResultPoint[] scanForCorners(BitMatrix bitMatrix, int height, int width, int startY, int startX, int[] pattern) {
        ResultPoint[] corners = new ResultPoint[4];
        int endY = startY;
        int[] values = null;
        int[] sums = new int[pattern.length];
        boolean leftRowFound = false;
        // scan down until the first row is found
        for (; endY < height; endY += 5) {
            // Rows are stepped 5 at a time, so the back-scan below recovers up to 4 skipped
            // matching rows.
            values = scanForPattern(bitMatrix, startX, endY, width, pattern, sums);
            if (values != null) {
                // scan backwards from here to find the first row
                while (endY > 0) {
                    int[] nextValues = scanForPattern(bitMatrix, startX, endY - 1, width, pattern, sums);
                    if (nextValues != null) {
                        values = nextValues;
                        endY--;
                    } else {
                        break;
                    }
                }
                corners[0] = new ResultPoint(values[0], endY);
                corners[1] = new ResultPoint(values[1], endY);
                leftRowFound = true;
                break;
            }
        }

        int y = endY + 1;
        // got the first row
        // look for the last rows
        if (leftRowFound) {
            int lastRowSeen = 0; // only search a few rows after the last found
            values = new int[] { (int) corners[0].getX(), (int) corners[1].getX() };
            for (; y < height; y++) {
                int[] nextedValues = scanForPattern(bitMatrix, values[0], y,
                        width, pattern, sums);
                // A row continues the stack only if both of its ends are within 4 pixels of the
                // last accepted row.
                if (nextedValues != null
                        && Math.abs(values[0] - nextedValues[0]) < 5
                        && Math.abs(values[1] - nextedValues[1]) < 5) {
                    values = nextedValues;
                    lastRowSeen = 0;
                } else {
                    // Up to 26 consecutive misses are tolerated before the search stops.
                    if (lastRowSeen > 25) {
                        break;
                    }
                    lastRowSeen++;
                }
            }
            // Steps y back to the last accepted row. If the last hit is at 100, misses at 101..127
            // break with y=127 and lastRowSeen 26, and 127 - 27 = 100.
            y -= (lastRowSeen + 1);
            corners[2] = new ResultPoint(values[0], y);
            corners[3] = new ResultPoint(values[1], y);
        }

        if (y - endY < 10) {
            Arrays.fill(corners, null);
        }

        return corners;
    }

    /**
     * Mean deviation per pixel between the measured run widths and the pattern scaled to their
     * total; lower is better and 0 is exact. Example: a pattern summing to 17 with a total of 34
     * gives a unit of 2, so an 8-wide bar expects 16 pixels and may be off by at most 1.6.
     */
    public static float patternScore(int[] image, int[] module) {
        int length = image.length;
        int totalSum = 0;
        int moduleSum = 0;
        for (int i = 0; i < length; i++) {
            totalSum += image[i];
            moduleSum += module[i];
        }
        // With fewer than one pixel per unit, no match is possible.
        if (totalSum < moduleSum) {
            return Float.POSITIVE_INFINITY;
        }

        float unitBarWidth = totalSum / (float) moduleSum;
        float totalVariance = 0.0f;
        float variance = unitBarWidth * 0.8f;

        for (int x = 0; x < length; x++) {
            int count = image[x];
            float scaledMod = module[x] * unitBarWidth;
            float diff = count > scaledMod ? count - scaledMod : scaledMod - count;
            if (diff > variance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += diff;
        }
        return totalVariance / totalSum;
    }

    /**
     * The list has at most one entry and is empty when the matrix has no rows.
     */
    public static ArrayList<ResultPoint[]> findCornerPoints(BitMatrix bitMatrix) {

        ArrayList<ResultPoint[]> arrayPoints = new ArrayList<>();
        int height = bitMatrix.getHeight();
        if (height <= 0)
            return arrayPoints;

        int width = bitMatrix.getWidth();
        int x = 0;
        int y = 0;

        ResultPoint[] points = new ResultPoint[8];

        ResultPoint[] tempPoints = scanForCorners(bitMatrix, height, width, 0, 0, startPattern);
        for (int pi = 0; pi < 4; pi++)
            points[topIndices[pi]] = tempPoints[pi];

        if (points[4] != null) {
            x = (int) points[4].getX();
            y = (int) points[4].getY();
        }

        // The end-pattern search starts at the start pattern's top-right corner, or at the origin
        // when no start pattern was found.
        tempPoints = scanForCorners(bitMatrix, height, width, y, x, endPattern);
        for (int pi = 0; pi < 4; pi++)
            points[bottomIndices[pi]] = tempPoints[pi];

        // The points are kept when either the start pattern's top-left or the end pattern's
        // bottom-right was found.
        if (points[0] != null || points[3] != null)
            arrayPoints.add(points);

        return arrayPoints;
    }
}
