/*
 * Collects preview-format and layout pairs in one list and maps layout rectangles into a rotated
 * display frame. The display width and height given at construction are the bounds used when
 * flipping coordinates. quarterTurnsToDegrees turns a quarter-turn count into the 0, 90, 180 or
 * 270 value that rotateLayout expects.
 */
package app.media;

import com.bridavel.video.VideoConfig;

import java.util.ArrayList;

public final class LayoutPlanner {
    public int count;
    public int cursor;
    public final int displayHeight;
    public final int displayWidth;
    /**
     * Holds both ConfigLayoutPair and ConfigLayoutRecord objects, so readers must check each
     * entry's type.
     */
    public final ArrayList<Object> entries;
    public int height;
    public final int padding;
    public final int width;

    public LayoutPlanner(int width, int height, int padding, int displayWidth, int displayHeight) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.count = 0;
        this.entries = new ArrayList<>();
    }

    /**
     * Java's % keeps the dividend's sign, so negatives are shifted up. For example, -1 becomes 3
     * and then 270, and 5 gives 90.
     */
    public static int quarterTurnsToDegrees(int quarterTurns) {
        int mod = quarterTurns % 4;
        if (mod < 0) {
            mod += 4;
        }
        return mod * 90;
    }

    /**
     * Unlike addRecord, this returns the new pair so the caller can still change it after it is
     * listed.
     */
    public final ConfigLayoutPair addEntry(PreviewFormat config, LayoutRect layout) {
        ConfigLayoutPair pair = new ConfigLayoutPair();
        pair.config = config;
        pair.layout = layout;
        this.entries.add(pair);
        return pair;
    }

    public final void addRecord(PreviewFormat config, LayoutRect layout) {
        ConfigLayoutRecord record = new ConfigLayoutRecord();
        record.config = config;
        record.layout = layout;
        this.entries.add(record);
    }

    /**
     * Any degree value other than 90, 180 or 270, such as -90 or 45, leaves the rectangle unmoved.
     * The tag and style carry over, and the result gets layoutIndex.
     */
    public final LayoutRect rotateLayout(VideoConfig config, LayoutRect layout, int rotationDegrees, int layoutIndex) {
        int rotatedX;
        int rotatedY;
        int rotatedWidth;
        int rotatedHeight;
        int left = layout.left;
        int top = layout.top;
        int width = layout.width;
        int height = layout.height;

        if (rotationDegrees == 90) {
            // With displayHeight 1080 and a rect at left 100, top 200, 300 wide and 400 high, this
            // gives x 480, y 100, 400 wide and 300 high.
            rotatedX = this.displayHeight - top - height;
            rotatedY = left;
            rotatedWidth = height;
            rotatedHeight = width;
        } else if (rotationDegrees == 180) {
            rotatedX = this.displayWidth - left - width;
            rotatedY = this.displayHeight - top - height;
            rotatedWidth = width;
            rotatedHeight = height;
        } else if (rotationDegrees == 270) {
            rotatedX = top;
            rotatedY = this.displayWidth - left - width;
            rotatedWidth = height;
            rotatedHeight = width;
        } else {
            rotatedX = left;
            rotatedY = top;
            rotatedWidth = width;
            rotatedHeight = height;
        }

        LayoutRect rotatedLayout = new LayoutRect(rotatedX, rotatedY, rotatedWidth, rotatedHeight, layout.tag, layout.style);
        rotatedLayout.index = layoutIndex;
        return rotatedLayout;
    }
}
