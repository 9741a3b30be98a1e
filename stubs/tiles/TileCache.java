// Stand-in for osmdroid's file-system tile cache size bookkeeping (TileWriter keeps it private in osmdroid
// 6.1.18): the measured size of the tile cache directory and the file walks app.welsafen.WorkerThread's trim uses.
package tiles;

import java.io.File;
import java.util.ArrayList;

public final class TileCache {
    public static long cacheSize;

    private TileCache() {
    }

    /**
     * Adds the length of every file under dir to cacheSize.
     */
    public static void measureDirectory(File dir) {
        File[] entries = dir == null ? null : dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.isFile()) {
                cacheSize += entry.length();
            } else if (entry.isDirectory()) {
                measureDirectory(entry);
            }
        }
    }

    /**
     * Every file under dir, subdirectories included.
     */
    public static ArrayList<File> listFiles(File dir) {
        ArrayList<File> files = new ArrayList<File>();
        File[] entries = dir == null ? null : dir.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.isFile()) {
                    files.add(entry);
                } else if (entry.isDirectory()) {
                    files.addAll(listFiles(entry));
                }
            }
        }
        return files;
    }
}
