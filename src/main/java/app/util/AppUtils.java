/*
 * Groups static helpers. App-name checks compare the string resource read through DeviceHelper's
 * broadcast context, and the channel-switch and location broadcasts are gated on those checks. A
 * null check trims its own frames from the stack trace. The barcode math has binomial feeding
 * calculateErrorWeight, and sampleGrid reads a BitMatrix through a perspective transform. Every
 * app-name check returns false while the broadcast context is null.
 */
package app.util;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;

import device.hardware.DeviceHelper;

import android.content.Context;
import android.content.Intent;

import com.google.zxing.NotFoundException;

import java.nio.charset.Charset;
import java.util.Arrays;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.PerspectiveTransform;

public abstract class AppUtils {
    public static boolean enabled = false;
    /** Set while the app restores its saved state at start; the default group is then left alone. */
    public static boolean initializing = false;

    /**
     * Compares the app_name resource case-sensitively. A null context counts as not matching.
     */
    public static boolean isEasyPttBuild() {
        Context ctx = DeviceHelper.broadcastContext;
        if (ctx == null) {
            return false;
        }
        else{
            return ctx.getString(R.string.app_name).equals("EasyPTT");
        }
    }

    public static boolean isTaktproBuild() {
        Context ctx = DeviceHelper.broadcastContext;
        if (ctx == null) {
            return false;
        }
        else {
            return ctx.getString(R.string.app_name).equals("TAKTPRO");
        }
    }

    public static boolean isComunicareBuild() {
        if (DeviceHelper.broadcastContext == null) {
            return false;
        } else {
            return DeviceHelper.broadcastContext.getString(R.string.app_name).equals("Comunicare");
        }
    }
    public static boolean isEcho911Build() {
        if (DeviceHelper.broadcastContext == null) {
            return false;
        } else {
            return DeviceHelper.broadcastContext.getString(R.string.app_name).equals("Echo911");
        }
    }
    public static boolean sendChannelSwitch(boolean channelDown) {
        boolean equalsFieldComm = false;
        if (DeviceHelper.broadcastContext != null) {
            equalsFieldComm = DeviceHelper.broadcastContext.getString(R.string.app_name).equals("FieldComm");
        }
        // Returns false without broadcasting unless the app name matches, contactMode is 0, the
        // system is connected and the device is one of the four listed models.
        if (!equalsFieldComm || DeviceHelper.contactMode != 0 || !BridaVelSystem.isConnected() || !DeviceHelper.isPnc380Device() && !DeviceHelper.isPnc370Device() && !DeviceHelper.isPnc360Device() && !DeviceHelper.isMncDevice()) {
            return false;
        }
        // true sends CHANNELDOWN and false sends CHANNELUP. The true return tells the caller a
        // broadcast went out.
        if (channelDown) {
            DeviceHelper.sendBroadcastAction("android.intent.action.CHANNELDOWN");
        } else {
            DeviceHelper.sendBroadcastAction("android.intent.action.CHANNELUP");
        }
        return true;
    }

    public static boolean isStarnetBuild() {
        if (DeviceHelper.broadcastContext == null) {
            return false;
        } else {
            return DeviceHelper.broadcastContext.getString(R.string.app_name).equals("STARNET");
        }
    }

    /**
     * Acts for only one app name. Exceptions are swallowed, so a failed send goes unreported.
     */
    public static void broadcastLocationRequest(boolean isStart, boolean isPeriodic, int period) {
        if (!isEasyPttBuild()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.putExtra("start", isStart);
            intent.putExtra("periodic", isPeriodic);
            intent.putExtra("period", period);
            intent.setAction("REQUEST_BROADCAST_LOCATION");
            if (DeviceHelper.broadcastContext != null) {
                DeviceHelper.broadcastContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * paramName is read only when charset is null. The thrown message is paramName followed by "
     * must not be null".
     */
    public static void requireNonNull(Charset charset, String paramName) {
        try {
            if (charset == null) {
                NullPointerException exception = new NullPointerException(paramName.concat(" must not be null"));
                String name = AppUtils.class.getName();
                StackTraceElement[] stackTrace = exception.getStackTrace();
                int length = stackTrace.length;
                int lastIndex = -1;
                for (int index = 0; index < length; index++) {
                    if (name.equals(stackTrace[index].getClassName())) {
                        lastIndex = index;
                    }
                }
                // Drop this helper's own frames from the reported trace
                exception.setStackTrace((StackTraceElement[]) Arrays.copyOfRange(stackTrace, lastIndex + 1, length));
                throw exception;
            }
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * Computes n choose k. After the swap, d is the smaller of k and n-k and k is the larger. The
     * method multiplies n down to k+1 while dividing by 1 through d. Each partial result is itself
     * a binomial, so every division is exact. For example, binomial(5,2) goes 5/1 = 5, then 20/2 =
     * 10. Large n overflows int.
     */
    public static int binomial(int n, int k) {
        int d = n - k;
        if (d > k) {
            int swap = d;
            d = k;
            k = swap;
        }
        int j = 1;
        int i = 1;
        while (n > k) {
            j *= n;
            if (i <= d) {
                j /= i;
                i++;
            }
            n--;
        }
        while (i <= d) {
            j /= i;
            i++;
        }
        return j;
    }

    /**
     * Ranks a width pattern among all patterns with the same element count and total. For each
     * element but the last, and for each smaller width that element could have taken, it adds how
     * many ways the remaining width splits over the remaining elements. It leaves out splits that
     * break maxWidth or, when noNarrow is set, that have no width-1 element. For example, {1,2}
     * gives 0 and {2,1} gives 1.
     */
    public static int calculateErrorWeight(int[] widths, int maxWidth, boolean noNarrow) {
        int remaining = 0;
        for (int width : widths) {
            remaining += width;
        }
        int length = widths.length;
        int index = 0;
        int value = 0;
        int narrowMask = 0;
        while (index < length - 1) {
            // The bit stays set when widths[index] is 1, because the inner loop then never runs.
            // narrowMask is 0 only when no earlier element was narrow and the trial width is above
            // 1.
            narrowMask |= 1 << index;
            int elementWidth;
            for (elementWidth = 1; elementWidth < widths[index]; elementWidth++) {
                int rest = remaining - elementWidth;
                int elements = length - index;
                // binomial(rest-1, elements-2) counts the ways to split rest over elements-1
                // positive widths.
                int count = binomial(rest - 1, elements - 2);
                if (noNarrow && narrowMask == 0 && rest - (elements - 1) >= elements - 1) {
                    count -= binomial(rest - elements, elements - 2);
                }
                if (elements - 1 > 1) {
                    int lessValue = 0;
                    // Removes splits in which one element would exceed maxWidth, scaled by the
                    // number of positions that element could take.
                    for (int largest = rest - (elements - 2); largest > maxWidth; largest--) {
                        lessValue += binomial((rest - largest) - 1, elements - 3);
                    }
                    count -= lessValue * ((length - 1) - index);
                } else if (rest > maxWidth) {
                    count--;
                }
                value += count;
                narrowMask &= ~(1 << index);
            }
            remaining -= elementWidth;
            index++;
        }
        return value;
    }

    /**
     * Builds a dimensionX by dimensionY grid by sampling the image at each cell center mapped
     * through transform. Non-positive dimensions or points far outside the image throw
     * NotFoundException.
     */
    public static BitMatrix sampleGrid(
            BitMatrix image,
            int dimensionX,
            int dimensionY,
            PerspectiveTransform transform)
            throws NotFoundException {
        if (dimensionX <= 0 || dimensionY <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        BitMatrix bits = new BitMatrix(dimensionX, dimensionY);
        float[] points = new float[dimensionX << 1];
        for (int row = 0; row < dimensionY; row++) {
            int length = points.length;
            float rowCenter = row + 0.5f;
            for (int offset = 0; offset < length; offset += 2) {
                // Column c of row r samples (c + 0.5, r + 0.5) before the transform.
                points[offset] = (offset / 2) + 0.5f;
                points[offset + 1] = rowCenter;
            }
            // Map each sample point through the perspective transform
            transform.transformPoints(points);
            int width = image.getWidth();
            int height = image.getHeight();
            boolean nudged = true;
            // Checks from the left end only until a point needs no nudge. Points up to one pixel
            // outside are clamped. With width 100, x 100.3 truncates to 100 and becomes 99, and
            // -1.2 truncates to -1 and becomes 0.
            for (int offset = 0; offset < length && nudged; offset += 2) {
                int x = (int) points[offset];
                int y = (int) points[offset + 1];
                if (x < -1 || x > width || y < -1 || y > height) {
                    throw NotFoundException.getNotFoundInstance();
                }
                nudged = false;
                if (x == -1) {
                    points[offset] = 0.0f;
                    nudged = true;
                } else if (x == width) {
                    points[offset] = width - 1;
                    nudged = true;
                }
                if (y == -1) {
                    points[offset + 1] = 0.0f;
                    nudged = true;
                } else if (y == height) {
                    points[offset + 1] = height - 1;
                    nudged = true;
                }
            }
            boolean nudgedBack = true;
            // Runs the same check from the right end, so both ends of the row are clamped, but
            // interior points are not checked here.
            for (int offset = length - 2; offset >= 0 && nudgedBack; offset -= 2) {
                int x = (int) points[offset];
                int y = (int) points[offset + 1];
                if (x < -1 || x > width || y < -1 || y > height) {
                    throw NotFoundException.getNotFoundInstance();
                }
                nudgedBack = false;
                if (x == -1) {
                    points[offset] = 0.0f;
                    nudgedBack = true;
                } else if (x == width) {
                    points[offset] = width - 1;
                    nudgedBack = true;
                }
                if (y == -1) {
                    points[offset + 1] = 0.0f;
                    nudgedBack = true;
                } else if (y == height) {
                    points[offset + 1] = height - 1;
                    nudgedBack = true;
                }
            }
            for (int offset = 0; offset < length; offset += 2) {
                try {
                    if (image.get((int) points[offset], (int) points[offset + 1])) {
                        bits.set(offset / 2, row);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw NotFoundException.getNotFoundInstance();
                }
            }
        }
        return bits;
    }
}
