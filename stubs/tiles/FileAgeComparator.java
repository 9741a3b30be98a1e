// Stand-in for osmdroid's file-age ordering of cached tiles (an anonymous comparator inside osmdroid's TileWriter):
// mode 0 puts the least recently modified file first, any other mode the most recently modified.
package tiles;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator implements Comparator<File> {
    public final int mode;

    public FileAgeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(File a, File b) {
        int oldestFirst = Long.compare(a.lastModified(), b.lastModified());
        return mode == 0 ? oldestFirst : -oldestFirst;
    }
}
