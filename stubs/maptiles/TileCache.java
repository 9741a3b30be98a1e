// Stand-in for osmdroid's SqlTileWriter database internals (osmdroid 6.1.18 keeps the database and its file
// protected): the SQLite tile cache file in osmdroid's tile cache directory, opened on demand, with the error
// handling that app.ui.DeferredAction2's cache trim uses.
package maptiles;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import org.osmdroid.config.Configuration;

import java.io.File;

public class TileCache {
    public static File cacheFile = new File(Configuration.getInstance().getOsmdroidTileCache(), "cache.db");
    private static SQLiteDatabase database;

    /**
     * The open cache database, created with its tiles table on first use; null when it cannot be
     * opened.
     */
    public static synchronized SQLiteDatabase openDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        try {
            File dir = cacheFile.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            database = SQLiteDatabase.openOrCreateDatabase(cacheFile, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS tiles (key INTEGER , provider TEXT, tile BLOB, expires INTEGER, PRIMARY KEY (key, provider));");
        } catch (Exception ex) {
            Log.e("OsmDroid", "Unable to open the tile cache database " + cacheFile, ex);
            database = null;
        }
        return database;
    }

    /**
     * Logs a database error; a full disk also closes the database so the next use reopens it.
     */
    public static synchronized void reportError(Exception ex) {
        Log.e("OsmDroid", "Tile cache database error", ex);
        if (ex instanceof SQLiteFullException && database != null) {
            database.close();
            database = null;
        }
    }
}
