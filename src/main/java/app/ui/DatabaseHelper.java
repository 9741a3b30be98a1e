/*
 * Creates and migrates the local SQLite schema: user accounts, received events with several lookup
 * indexes, per-object properties, muted object ids, guard commands and offline location fixes.
 * onCreate builds the full current schema in one pass. onUpgrade replays only the steps for
 * versions the stored database has not reached, so the two must be changed together whenever a
 * table or column is added. The version number comes in through the constructor, and the platform
 * helper decides which of the two callbacks to run.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    public final void onCreate(SQLiteDatabase db) {

        db.execSQL("create table users (userid integer primary key autoincrement, username text not null, userserver text not null, "
                + "userpassword, status text, useruuid text, backupserver text, savepassword integer); ");
        db.execSQL("create table events (eid integer primary key autoincrement, euuid text, edi integer, etype integer, estate integer, edt long, "
                + "stopdt long, deviceid text, devicename text, userid text, username text, groupid text, groupname text, "
                + "thisuserid text not null, platform integer, pldescr text, content text, previewpath text, datapath text, "
                + "downloadstarted integer, sequence integer, instanceid text); ");
        // Unique index: inserting a second event with the same euuid fails, though SQLite still
        // allows several rows whose euuid is null.
        db.execSQL("create unique index euuid_index on events (euuid); ");
        db.execSQL("create index thisuserid_index on events (thisuserid); ");
        db.execSQL("create index deviceid_index on events (deviceid); ");
        db.execSQL("create index groupid_index on events (groupid); ");
        db.execSQL("create index userid_index on events (userid); ");
        db.execSQL("create table objectprops (objid integer primary key autoincrement, objectuuid text, defaultop integer); ");
        db.execSQL("create table muted (objectuuid text); ");
        db.execSQL("create table guardcmd (cmdid integer primary key autoincrement, tourid text, pointid text, command integer, dt long); ");
        db.execSQL("create table offloc (lid integer primary key autoincrement, flags integer, lat double, lon double, altitude double, accuracy float, speed float, direction float, tm long); ");
    }

    /**
     * Each block runs when the jump crosses its version, in ascending order; for example an
     * upgrade from 3 to 8 runs the blocks for 4 through 8 and skips those for 2 and 3.
     */
    public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

        if (newVer >= 2 && oldVer < 2) {
            db.execSQL("create table muted (objectuuid text); ");
        }

        if (newVer >= 3 && oldVer < 3) {
            db.execSQL("alter table events add column previewpath text; ");
            db.execSQL("alter table events add column datapath text; ");
            db.execSQL("alter table events add column downloadstarted integer; ");
            db.execSQL("alter table events add column sequence integer; ");
        }

        if (newVer >= 4 && oldVer < 4) {
            db.execSQL("alter table users add column useruuid text; ");
            db.execSQL("alter table events add column instanceid text; ");
            // The column was added just above, so every event row that existed before this step
            // has a null instanceid and is removed here.
            db.execSQL("delete from events where instanceid is null");
        }

        if (newVer >= 5 && oldVer < 5) {
            db.execSQL("alter table users add column backupserver text; ");
        }

        if (newVer >= 6 && oldVer < 6) {
            db.execSQL("alter table users add column savepassword integer; ");
        }

        if (newVer >= 7 && oldVer < 7) {
            db.execSQL("create table guardcmd (cmdid integer primary key autoincrement, tourid text, pointid text, command integer, dt long); ");
        }

        if (newVer >= 8 && oldVer < 8) {
            db.execSQL("create table offloc (lid integer primary key autoincrement, flags integer, lat double, lon double, altitude double, accuracy float, speed float, direction float, tm long); ");
        }
    }

    public DatabaseHelper(Context context, String str, SQLiteDatabase.CursorFactory factory, int ver) {
        super(context, str, factory, ver);
    }
}
