package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseIntArray;
import android.view.View;

import com.bridavel.BridaVelSystem;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.MapFragment;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;
import com.google.zxing.qrcode.detector.FinderPattern;

import app.welsafen.RouteGroup;
import app.welsafen.TourRecord;
import device.hardware.DeviceHelper;
import math.field.GaloisField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FleetDatabase {
    public static String[] names;
    /**
     * In-memory list of muted object UUIDs that setMuted keeps in step with the muted table; no
     * code in this class assigns it, so it must be set before setMuted runs or that method throws
     * NullPointerException.
     */
    public static Vector mutedIds;
    public static Timer timer;
    /**
     * Fixed by each constructor (0 database, 1 entry table, 2 polynomial, 8 field list, 10
     * one-shot thread, 13 view checker, 18 encoder, and so on); toString switches on it and no
     * other method reads it.
     */
    public final int kind;
    /**
     * First untyped slot whose type depends on the constructor: the last opened SQLiteDatabase, a
     * field, a BitMatrix, an int[] position table, a view callback, an AtomicBoolean, a list, a
     * peer or a synchronized map.
     */
    public Object db;
    /**
     * Second untyped slot: the DatabaseHelper (also the monitor for every database method),
     * polynomial coefficients, an entry array, a generator list, a shared flags object, a
     * callback, a task or a listener map.
     */
    public Object helper;

    /**
     * Kind 0, the database role: the helper is built for fleet.db with a null third argument and
     * version 8, and db stays null until a method opens a handle.
     */
    public FleetDatabase(Context context) {
        int kind = 0;
        this.kind = kind;
        helper = new DatabaseHelper(context, "fleet.db", null, 8);
    }

    /**
     * Scans an already open cursor that has objectuuid and defaultop columns, as queryObjectProps
     * returns, and puts the defaultop of the first row whose objectuuid equals deviceId into
     * firstValue. Without a match the value depends on eventType: 1 and 3 give 1, 2 gives 11, and
     * any other value leaves firstValue as CounterHolder starts it. Example: eventType 2 and no
     * matching row return 11. The cursor is not closed; it is left on the matching row or past the
     * last row.
     */
    public static CounterHolder readDefaultOp(Cursor cursor, String deviceId, int eventType) {
        CounterHolder holder = new CounterHolder();
        switch (eventType) {
            case 1:
                holder.firstValue = 1;
                break;
            case 2:
                holder.firstValue = 11;
                break;
            case 3:
                holder.firstValue = 1;
                break;
        }
        // moveToFirst is false on an empty cursor, so the eventType default stands and the loop
        // never runs.
        if (cursor.moveToFirst()) {
            do {
                // equals is called on deviceId, so a null deviceId throws NullPointerException as
                // soon as the cursor holds a row.
                if (deviceId.equals(cursor.getString(cursor.getColumnIndex("objectuuid")))) {
                    holder.firstValue = cursor.getInt(cursor.getColumnIndex("defaultop"));
                    // The first matching row wins; later rows with the same objectuuid are never
                    // read.
                    break;
                }
            } while (cursor.moveToNext());
        }
        return holder;
    }

    /**
     * Counts how often a point was seen: a missing key starts at 1 and an existing count goes up
     * by one, with keys compared by the map's key equality.
     */
    public static void incrementCount(HashMap map, ResultPoint point) {
        Integer count = (Integer) map.get(point);
        map.put(point, count != null ? count.intValue() + 1 : 1);
    }

    /**
     * Samples a dimensionX by dimensionY grid from the image area whose corners are the four
     * points, one bit per cell. The target corners sit at cell centres, 0.5 and dimension - 0.5,
     * so dimension 21 maps the corners onto 0.5 and 20.5. Any NotFoundException from the sampler
     * passes straight to the caller.
     */
    public static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft, ResultPoint bottomLeft,
            ResultPoint bottomRight, ResultPoint topRight, int dimensionX, int dimensionY) throws NotFoundException {
        float maxX = dimensionX - 0.5F;
        float maxY = dimensionY - 0.5F;
        // The destination corners go top-left, top-right, bottom-right, bottom-left and the source
        // points follow in that same order, which differs from the parameter order topLeft,
        // bottomLeft, bottomRight, topRight.
        return GridSampler.getInstance().sampleGrid(image, dimensionX, dimensionY,
                PerspectiveTransform.quadrilateralToQuadrilateral(0.5F, 0.5F, maxX, 0.5F, maxX, maxY, 0.5F, maxY, topLeft.getX(), topLeft.getY(),
                topRight.getX(), topRight.getY(), bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(),
                bottomLeft.getY()));
    }

    /**
     * Maps an incoming code onto the etype values the message queries filter on: 1 gives 4, 3
     * gives 12, 4 gives 13, 5 gives 14 and 6 gives 15; 2 and every other code give 0.
     */
    public static int mapEventType(int code) {
        switch (code) {
            case 1:
                return 4;
            case 3:
                return 12;
            case 4:
                return 13;
            case 5:
                return 14;
            case 6:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * Euclidean distance rounded to an int, for example (0,0) to (3,4) gives 5.
     */
    public static int roundedDistance(ResultPoint first, ResultPoint second) {
        return MathUtils.round(ResultPoint.distance(first, second));
    }

    /**
     * Returns the first users row whose useruuid matches userUuid, or null when no row matches or
     * the query throws SQLiteException. The like comparison behaves as equality here, because UUID
     * text holds only hex digits and hyphens and so no wildcard characters, and SQLite's like
     * ignores ASCII case.
     */
    public SelectedItem loadUser(UUID userUuid) {
        SelectedItem result;
        // Every database method locks this same helper, so on one instance the opening, use and
        // closing of the shared db slot never interleave between threads.
        synchronized ((DatabaseHelper) this.helper) {
            Cursor cursor;
            try {
                // The leading true asks query for distinct rows.
                cursor = ((SQLiteDatabase) (this.db = ((DatabaseHelper) this.helper).getReadableDatabase())).query(true, "users", new String[]{"userid", "username", "userserver", "userpassword", "status", "useruuid", "backupserver", "savepassword"}, "useruuid like \"" + userUuid.toString() + "\"", null, null, null, null, null);
                // An empty result closes both the cursor and the handle before returning null, so
                // no column read below runs on a cursor without a current row.
                if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
                    cursor.close();
                    ((SQLiteDatabase) this.db).close();
                    return null;
                }
            } catch (SQLiteException ex) {
                DeviceHelper.logException(ex);
                return null;
            }
            int id = cursor.getInt(cursor.getColumnIndex("userid"));
            String name = cursor.getString(cursor.getColumnIndex("username"));
            String serverUrl = cursor.getString(cursor.getColumnIndex("userserver"));
            String password = cursor.getString(cursor.getColumnIndex("userpassword"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String uuidStr = cursor.getString(cursor.getColumnIndex("useruuid"));
            String backupServer = cursor.getString(cursor.getColumnIndex("backupserver"));
            // savepassword is stored as an integer and any nonzero value reads as true;
            // UUID.fromString throws IllegalArgumentException for text that is not a UUID, and
            // that exception is not caught here. SelectedItem takes password before serverUrl.
            result = new SelectedItem(id, name, password, serverUrl, status, UUID.fromString(uuidStr), backupServer, cursor.getInt(cursor.getColumnIndex("savepassword")) != 0);
            cursor.close();
            ((SQLiteDatabase) this.db).close();
        }
        return result;
    }

    /**
     * Same lookup as loadUser but keyed by the numeric userid; the long is appended to the where
     * clause as a plain number.
     */
    public SelectedItem loadUserById(long id) {
        SelectedItem result;
        synchronized ((DatabaseHelper) this.helper) {
            Cursor cursor;
            try {
                cursor = ((SQLiteDatabase) (this.db = ((DatabaseHelper) this.helper).getReadableDatabase())).query(true, "users", new String[]{"userid", "username", "userserver", "userpassword", "status", "useruuid", "backupserver", "savepassword"}, "userid=" + id, null, null, null, null, null);
                if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
                    cursor.close();
                    ((SQLiteDatabase) this.db).close();
                    return null;
                }
            } catch (SQLiteException ex) {
                DeviceHelper.logException(ex);
                return null;
            }
            int userId = cursor.getInt(cursor.getColumnIndex("userid"));
            String name = cursor.getString(cursor.getColumnIndex("username"));
            String serverUrl = cursor.getString(cursor.getColumnIndex("userserver"));
            String password = cursor.getString(cursor.getColumnIndex("userpassword"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String uuidStr = cursor.getString(cursor.getColumnIndex("useruuid"));
            String backupServer = cursor.getString(cursor.getColumnIndex("backupserver"));
            result = new SelectedItem(userId, name, password, serverUrl, status, UUID.fromString(uuidStr), backupServer, cursor.getInt(cursor.getColumnIndex("savepassword")) != 0);
            cursor.close();
            ((SQLiteDatabase) this.db).close();
        }
        return result;
    }

    /**
     * Inserts a users row built from user and returns the row id from SQLiteDatabase.insert, which
     * is -1 when the insert fails without throwing; 0 comes back when opening the database or
     * inserting throws SQLiteException. userid is not written, so its value comes from the table
     * itself.
     */
    public long insertUser(SelectedItem user) {
        long result = 0L;
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("useruuid", user.uuid.toString());
                values.put("username", user.name);
                values.put("userserver", user.server);
                values.put("userpassword", user.password);
                values.put("status", user.status);
                values.put("backupserver", user.backupServer);
                // Booleans are stored as 1 or 0 so that the != 0 test in loadUser reads them back.
                values.put("savepassword", Integer.valueOf(user.savePassword ? 1 : 0));
                result = ((SQLiteDatabase) this.db).insert("users", null, values);
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
        return result;
    }

    /**
     * Rewrites every column, useruuid included, of the row whose userid equals user.id and returns
     * true only when at least one row changed; no matching row or a SQLiteException gives false.
     */
    public boolean updateUser(SelectedItem user) {
        boolean result = false;
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("username", user.name);
                values.put("useruuid", user.uuid.toString());
                values.put("userserver", user.server);
                values.put("userpassword", user.password);
                values.put("status", user.status);
                values.put("backupserver", user.backupServer);
                values.put("savepassword", Integer.valueOf(user.savePassword ? 1 : 0));
                int count = ((SQLiteDatabase) this.db).update("users", values, "userid=" + user.id, null);
                if (count > 0) {
                    result = true;
                }
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
        return result;
    }

    /**
     * Removes all rows of users, since a null where clause matches every row.
     */
    public void deleteUsers() {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ((SQLiteDatabase) this.db).delete("users", null, null);
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Combines in-memory group data with stored object properties for deviceId. If a group in
     * BridaVelSystem.dataStore.requests lists the object, secondValue becomes 1 and thirdValue
     * that group's count. firstValue takes the same eventType defaults as readDefaultOp (1 and 3
     * give 1, 2 gives 11) and is then replaced by the defaultop of the first objectprops row for
     * deviceId. deviceId must be UUID text, otherwise UUID.fromString throws before any database
     * work.
     */
    public CounterHolder loadObjectInfo(int eventType, String deviceId) {
        CounterHolder holder = new CounterHolder();
        UUID objectId = UUID.fromString(deviceId);
        // The group lookup runs before the database lock is taken, since it reads only the
        // in-memory request map.
        UUID groupId = findGroupFor(objectId);
        // The map is read with the id findGroupFor returned; when that id is not a key of
        // requests, group stays null and secondValue and thirdValue are left as constructed.
        RouteGroup group = groupId != null ? (RouteGroup) BridaVelSystem.dataStore.requests.get(groupId) : null;
        if (group != null) {
            holder.secondValue = 1;
            holder.thirdValue = group.count;
        }
        synchronized ((DatabaseHelper) this.helper) {
            switch (eventType) {
                case 1:
                    holder.firstValue = 1;
                    break;
                case 2:
                    holder.firstValue = 11;
                    break;
                case 3:
                    holder.firstValue = 1;
                    break;
            }
            try {
                this.db = ((DatabaseHelper) this.helper).getReadableDatabase();
                // The bound argument makes objectuuid an exact text match, unlike the like match
                // in loadUser.
                Cursor cursor = ((SQLiteDatabase) this.db).query("objectprops", new String[]{"objid", "defaultop"}, "objectuuid=?", new String[]{deviceId}, null, null, null);
                if (cursor.moveToFirst()) {
                    holder.firstValue = cursor.getInt(cursor.getColumnIndex("defaultop"));
                }
                cursor.close();
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
        return holder;
    }

    /**
     * Returns an open cursor, ordered by eid, over events of userId that have neither a group nor
     * a device, an etype of 4, 12, 13, 14 or 15, and the local user and current instance; null on
     * SQLiteException. BridaVelSystem.localUserId and instance.instanceId must be non-null or
     * toString throws NullPointerException.
     */
    public Cursor queryEvents(UUID userId) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                // The handle is left open because closing it would make the returned cursor
                // unusable; the caller closes the cursor, and db is replaced the next time any
                // method opens a handle.
                return ((SQLiteDatabase) (this.db = ((DatabaseHelper) this.helper).getReadableDatabase())).query("events", new String[]{"euuid", "edi", "estate", "etype", "edt", "content", "username", "previewpath", "datapath", "downloadstarted"}, "groupid is null and deviceid is null and (etype=? or etype=? or etype=? or etype=? or etype=?) and userid=? and thisuserid=? and instanceid=?", new String[]{String.valueOf(4), String.valueOf(12), String.valueOf(14), String.valueOf(13), String.valueOf(15), userId.toString(), BridaVelSystem.localUserId.toString(), BridaVelSystem.instance.instanceId.toString()}, null, null, "eid");
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
                return null;
            }
        }
    }

    /**
     * Open cursor over every objectprops row with the objectuuid and defaultop columns that
     * readDefaultOp scans; the caller must close it.
     */
    public Cursor queryObjectProps() {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                return ((SQLiteDatabase) (this.db = ((DatabaseHelper) this.helper).getReadableDatabase())).query("objectprops", new String[]{"objectuuid", "defaultop"}, null, null, null, null, null);
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
                return null;
            }
        }
    }

    /**
     * Does two steps under one lock: it reads the euuid of the highest-sequence non-group message
     * event (etype 4 or 12 to 15) between userId and deviceId for the local user and instance,
     * then changes estate 11 to 13 on that pair's non-group events. minSequence 0 updates all such
     * rows; any other value only rows with a lower sequence, so minSequence 50 leaves sequence 50
     * and up at 11. Returns null when no event is found or when the read throws, which also skips
     * the update.
     */
    public UUID takeLastEventId(UUID userId, UUID deviceId, int minSequence) {
        synchronized ((DatabaseHelper) this.helper) {
            UUID lastEventId = null;
            try {
                this.db = ((DatabaseHelper) this.helper).getReadableDatabase();
                Cursor cursor = ((SQLiteDatabase) this.db).rawQuery("select euuid from events where groupid is null and (etype=4 or etype=12 or etype=13 or etype=14 or etype=15) and userid like \"" + userId.toString() + "\" and deviceid like \"" + deviceId.toString() + "\" and thisuserid like \"" + BridaVelSystem.localUserId.toString() + "\" and instanceid like \"" + BridaVelSystem.instance.instanceId.toString() + "\" order by sequence desc limit 1", null);
                if (cursor.moveToFirst()) {
                    lastEventId = UUID.fromString(cursor.getString(cursor.getColumnIndex("euuid")));
                }
                cursor.close();
                ((SQLiteDatabase) this.db).close();
                // The read handle is closed and a writable one opened, because the update needs
                // write access; the update filters on neither etype nor instanceid.
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("estate", Integer.valueOf(13));
                if (minSequence == 0) {
                    ((SQLiteDatabase) this.db).update("events", values, "estate=11 and groupid is null and userid=? and deviceid=? and thisuserid=?", new String[]{userId.toString(), deviceId.toString(), BridaVelSystem.localUserId.toString()});
                } else {
                    ((SQLiteDatabase) this.db).update("events", values, "estate=11 and groupid is null and userid=? and deviceid=? and thisuserid=? and sequence<?", new String[]{userId.toString(), deviceId.toString(), BridaVelSystem.localUserId.toString(), Integer.toString(minSequence)});
                }
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
            return lastEventId;
        }
    }

    /**
     * Writes a new estate for one event. When the value is 4, the event's deviceid is looked up
     * first and a device event posts code 1 for that device; failing that, a group event posts
     * code 3 for its group. Those lookups open and close their own handles after this one is
     * closed, which works inside this lock because Java monitors are reentrant.
     */
    public void setEstate(UUID eventId, int newEstate) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("estate", Integer.valueOf(newEstate));
                ((SQLiteDatabase) this.db).update("events", values, "euuid=?", new String[]{eventId.toString()});
                ((SQLiteDatabase) this.db).close();
                // Only estate 4 posts anything; an unknown euuid or a row with neither deviceid
                // nor groupid posts nothing.
                if (newEstate == 4) {
                    String deviceId = findDeviceId(eventId);
                    if (deviceId != null) {
                        // The stored id must parse as a UUID; an IllegalArgumentException from
                        // UUID.fromString escapes, because only SQLiteException is caught.
                        DeviceHelper.postSubscriberUpdate(UUID.fromString(deviceId), 1);
                    } else {
                        String groupId = findGroupId(eventId);
                        if (groupId != null) {
                            DeviceHelper.postSubscriberUpdate(UUID.fromString(groupId), 3);
                        }
                    }
                }
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Returns the groupid text of the event with this euuid, or null when the row is missing, the
     * column is NULL or the query throws.
     */
    public String findGroupId(UUID eventId) {
        synchronized ((DatabaseHelper) this.helper) {
            Cursor cursor = null;
            try {
                this.db = ((DatabaseHelper) this.helper).getReadableDatabase();
                cursor = ((SQLiteDatabase) this.db).query("events", new String[]{"groupid"}, "euuid=?", new String[]{eventId.toString()}, null, null, null);
                String result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("groupid")) : null;
                cursor.close();
                ((SQLiteDatabase) this.db).close();
                return result;
            } catch (SQLiteException ex) {
                // The cursor may already be open when the exception comes, so it is closed before
                // the handle.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
                return null;
            }
        }
    }

    /**
     * Returns the deviceid text of the event with this euuid, with the same null cases as
     * findGroupId.
     */
    public String findDeviceId(UUID eventId) {
        synchronized ((DatabaseHelper) this.helper) {
            Cursor cursor = null;
            try {
                this.db = ((DatabaseHelper) this.helper).getReadableDatabase();
                cursor = ((SQLiteDatabase) this.db).query("events", new String[]{"deviceid"}, "euuid=?", new String[]{eventId.toString()}, null, null, null);
                String deviceId = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("deviceid")) : null;
                cursor.close();
                ((SQLiteDatabase) this.db).close();
                return deviceId;
            } catch (SQLiteException ex) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
                return null;
            }
        }
    }

    /**
     * Turns estate 4 back into 2 on etype 16 events for the local user; the userId argument is
     * compared with the deviceid column, not with userid.
     */
    public void resetPending(UUID userId) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("estate", Integer.valueOf(2));
                ((SQLiteDatabase) this.db).update("events", values, "estate=4 and etype=16 and deviceid=? and thisuserid=?", new String[]{userId.toString(), BridaVelSystem.localUserId.toString()});
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Stores whether a download of the event's data started as 1 or 0; queryDownloadedEvents
     * selects rows where this is nonzero.
     */
    public void setDownloadStarted(UUID eventId, boolean started) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("downloadstarted", Integer.valueOf(started ? 1 : 0));
                ((SQLiteDatabase) this.db).update("events", values, "euuid=?", new String[]{eventId.toString()});
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Sets edt to timestampMillis and in the same update forces estate to 2.
     */
    public void setEventTime(UUID eventId, long timestampMillis) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("estate", Integer.valueOf(2));
                values.put("edt", Long.valueOf(timestampMillis));
                ((SQLiteDatabase) this.db).update("events", values, "euuid=?", new String[]{eventId.toString()});
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Stores dataPath on the event whose euuid equals appId.
     */
    public void setDataPath(UUID appId, String dataPath) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("datapath", dataPath);
                ((SQLiteDatabase) this.db).update("events", values, "euuid=?", new String[]{appId.toString()});
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Stores the event's sequence, which takeLastEventId orders by and compares with minSequence.
     */
    public void setSequence(UUID eventId, int sequence) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("sequence", Integer.valueOf(sequence));
                ((SQLiteDatabase) this.db).update("events", values, "euuid=?", new String[]{eventId.toString()});
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Writes estate and stopdt together, but only while the current estate is neither 4 nor 3; an
     * event already in either state keeps both values.
     */
    public void setStopTime(UUID eventId, int estate, long stopTimeMillis) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("estate", Integer.valueOf(estate));
                values.put("stopdt", Long.valueOf(stopTimeMillis));
                ((SQLiteDatabase) this.db).update("events", values, "estate<>4 and estate<>3 and euuid=?", new String[]{eventId.toString()});
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * eventId is used as a like pattern with a bound argument, so a plain UUID string deletes only
     * its own row, ignoring ASCII case.
     */
    public void deleteEvent(String eventId) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ((SQLiteDatabase) this.db).execSQL("delete from events where euuid like ?", new Object[]{eventId});
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Deletes the local user's events under optional filters: the current instance unless
     * forceFilter is true, an inclusive edt range from non-null dates, etype equal to a positive
     * filterType, estate 4 or 14 for -1, estate 7 for -2, and a substring match on device name,
     * user name, group name or content. filterType 0 or below -2 adds no type or state filter, and
     * types 12 to 15 are not widened here. Example: filterType 3, null dates and no search text
     * delete every etype 3 event of the local user in this instance.
     */
    public void deleteFiltered(Date fromDate, Date toDate, int filterType, String searchText, boolean forceFilter) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                // The 1=1 term lets every later filter start with and, whichever filters apply.
                String query = "delete from events where 1=1" + " and thisuserid like \"" + BridaVelSystem.localUserId.toString() + "\"";
                if (!forceFilter) {
                    query = query + " and instanceid like \"" + BridaVelSystem.instance.instanceId.toString() + "\"";
                }
                if (fromDate != null) {
                    // Date.getTime gives epoch milliseconds, the unit saveEvent and setEventTime
                    // store in edt.
                    query = query + " and edt>=" + fromDate.getTime();
                }
                if (toDate != null) {
                    query = query + " and edt<=" + toDate.getTime();
                }
                if (filterType > 0) {
                    query = query + " and etype=" + filterType;
                }
                if (filterType == -1) {
                    query = query + " and (estate=4 or estate=14)";
                }
                if (filterType == -2) {
                    query = query + " and estate=7";
                }
                Object[] searchArgs = null;
                // searchText must be non-null or equals throws NullPointerException. The text is
                // wrapped in % so it matches anywhere in a value, and % or _ inside it also act as
                // wildcards; all four placeholders get the same pattern.
                if (!searchText.equals("")) {
                    query = query + " and (devicename like ? or username like ? or groupname like ? or content like ?)";
                    String pattern = "%" + searchText + "%";
                    searchArgs = new Object[]{pattern, pattern, pattern, pattern};
                }
                // The bound-argument form is used only when placeholders were added, since the
                // number of arguments must match them.
                if (searchArgs != null) {
                    ((SQLiteDatabase) this.db).execSQL(query, searchArgs);
                } else {
                    ((SQLiteDatabase) this.db).execSQL(query);
                }
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Select counterpart of deleteFiltered that always limits rows to the current instance and
     * applies the same date, type, state and search rules. searchText must be non-null.
     */
    public Cursor queryFilteredEvents(Date fromDate, Date toDate, int filterType, String searchText) {
        Cursor cursor = null;
        synchronized ((DatabaseHelper) this.helper) {
            // Types 12 to 15 fold into 4, and 4 then matches etype 4 and 12 to 15 (messages and
            // their attachments): filterType 13 returns all five types. Results are newest first,
            // at most 100; the cursor is left open for the caller, or null on failure.
            if (filterType == 13 || filterType == 12 || filterType == 14 || filterType == 15) {
                filterType = 4;
            }
            try {
                this.db = ((DatabaseHelper) this.helper).getReadableDatabase();
                String query = "select * from events where 1=1" + " and thisuserid like \"" + BridaVelSystem.localUserId.toString() + "\"";
                query = query + " and instanceid like \"" + BridaVelSystem.instance.instanceId.toString() + "\"";
                if (fromDate != null) {
                    query = query + " and edt>=" + fromDate.getTime();
                }
                if (toDate != null) {
                    query = query + " and edt<=" + toDate.getTime();
                }
                // The else-if keeps filterType 4 from adding a second, narrower etype=4 condition;
                // other positive types still match one etype each.
                if (filterType == 4) {
                    query = query + " and (etype=4 or etype=12 or etype=13 or etype=14 or etype=15)";
                } else if (filterType > 0) {
                    query = query + " and etype=" + filterType;
                }
                if (filterType == -1) {
                    query = query + " and (estate=4 or estate=14)";
                }
                if (filterType == -2) {
                    query = query + " and estate=7";
                }
                String[] searchArgs = null;
                if (!searchText.equals("")) {
                    query = query + " and (devicename like ? or username like ? or groupname like ? or content like ?)";
                    String pattern = "%" + searchText + "%";
                    searchArgs = new String[]{pattern, pattern, pattern, pattern};
                }
                cursor = ((SQLiteDatabase) this.db).rawQuery((query + " order by edt desc ") + " limit 100", searchArgs);
            } catch (SQLiteException ex) {
                // On failure cursor stays null and the handle is closed, so the caller gets null.
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
        return cursor;
    }

    /**
     * Open cursor over the euuid of events in the current instance whose downloadstarted is
     * nonzero and whose datapath matches the bound like pattern; rows with a NULL datapath never
     * match, because like on NULL yields NULL. The caller closes it.
     */
    public Cursor queryDownloadedEvents() {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                return ((SQLiteDatabase) (this.db = ((DatabaseHelper) this.helper).getReadableDatabase())).query("events", new String[]{"euuid"}, "downloadstarted<>0 and datapath like ? and instanceid=?", new String[]{"", BridaVelSystem.instance.instanceId.toString()}, null, null, null);
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
                return null;
            }
        }
    }

    /**
     * Stores defaultOp for deviceId: an existing objectprops row found by objectuuid is updated
     * through its objid, otherwise a new row is inserted. Lookup and write use one writable handle
     * under the lock, so two calls on this instance cannot both insert for the same id.
     */
    public void saveObjectProp(int defaultOp, String deviceId) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("objectuuid", deviceId);
                values.put("defaultop", Integer.valueOf(defaultOp));
                // getAsString returns the deviceId just put, so the lookup key is the same text
                // that gets stored.
                Cursor cursor = ((SQLiteDatabase) this.db).query("objectprops", new String[]{"objid"}, "objectuuid=?", new String[]{values.getAsString("objectuuid")}, null, null, null);
                if (cursor.moveToFirst()) {
                    int objid = cursor.getInt(cursor.getColumnIndex("objid"));
                    ((SQLiteDatabase) this.db).update("objectprops", values, "objid=?", new String[]{String.valueOf(objid)});
                } else {
                    ((SQLiteDatabase) this.db).insert("objectprops", null, values);
                }
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Keeps mutedIds and the muted table in step. Muting adds the id to the list and inserts a row
     * only when the list lacks it, so repeated calls write one row; unmuting drops the list entry
     * if there is one and always deletes the matching rows, even when the list did not hold the
     * id.
     */
    public void setMuted(UUID objectId, boolean muted) {
        synchronized ((DatabaseHelper) this.helper) {
            if (muted) {
                // Vector.indexOf compares with equals, and UUIDs are equal by value, so a
                // different UUID object with the same value counts as present.
                if (mutedIds.indexOf(objectId) == -1) {
                    mutedIds.add(objectId);
                    try {
                        this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("objectuuid", objectId.toString());
                        ((SQLiteDatabase) this.db).insert("muted", null, values);
                        ((SQLiteDatabase) this.db).close();
                    } catch (SQLiteException ex) {
                        if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                            ((SQLiteDatabase) this.db).close();
                        }
                        DeviceHelper.logException(ex);
                    }
                }
            } else {
                int index = mutedIds.indexOf(objectId);
                if (index >= 0) {
                    // Removal by index takes out only the first occurrence in the list.
                    mutedIds.remove(index);
                }
                try {
                    this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                    ((SQLiteDatabase) this.db).execSQL("delete from muted where objectuuid like \"" + objectId.toString() + "\"");
                    ((SQLiteDatabase) this.db).close();
                } catch (SQLiteException ex) {
                    if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                        ((SQLiteDatabase) this.db).close();
                    }
                    DeviceHelper.logException(ex);
                }
            }
        }
    }

    /**
     * Appends one guardcmd row: tourid from sourceId, pointid from targetId, command from status
     * and dt from timestamp; both ids must be non-null for toString.
     */
    public void saveGuardCommand(TrackedObjectInfo command) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("tourid", command.sourceId.toString());
                values.put("pointid", command.targetId.toString());
                values.put("command", Integer.valueOf(command.status));
                values.put("dt", Long.valueOf(command.timestamp));
                ((SQLiteDatabase) this.db).insert("guardcmd", null, values);
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Inserts one events row from event unless DeviceHelper.isStRoipDevice() returns true, in
     * which case nothing is stored or posted. Fields map as edi from statusCode, etype from
     * retryCount, estate from flags, edt from startTime and platform from priority. Null device,
     * user, group or token ids leave their columns unset, while a null uuid writes euuid as an
     * explicit NULL.
     */
    public void saveEvent(SessionState event) {
        if (!DeviceHelper.isStRoipDevice()) {
            synchronized ((DatabaseHelper) this.helper) {
                try {
                    this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // Without instanceid the row never matches the instance-scoped queries,
                    // because instanceid=? does not match NULL.
                    if (BridaVelSystem.instance.instanceId != null) {
                        values.put("instanceid", BridaVelSystem.instance.instanceId.toString());
                    }
                    if (event.uuid != null) {
                        values.put("euuid", event.uuid.toString());
                    } else {
                        values.putNull("euuid");
                    }
                    values.put("edi", Integer.valueOf(event.statusCode));
                    values.put("etype", Integer.valueOf(event.retryCount));
                    values.put("estate", Integer.valueOf(event.flags));
                    values.put("edt", Long.valueOf(event.startTime));
                    values.put("devicename", event.deviceName);
                    values.put("username", event.userName);
                    values.put("groupname", event.groupName);
                    if (event.deviceId != null) {
                        values.put("deviceid", event.deviceId.toString());
                    }
                    if (event.userId != null) {
                        values.put("userid", event.userId.toString());
                    }
                    if (event.groupId != null) {
                        values.put("groupid", event.groupId.toString());
                        // For a group known to dataStore.groups its label replaces
                        // event.groupName, since the second put overwrites the first; an unknown
                        // group keeps the name from the event.
                        TourRecord record = (TourRecord) BridaVelSystem.dataStore.groups.get(event.groupId);
                        if (record != null) {
                            values.put("groupname", record.label);
                        }
                    }
                    if (event.tokenId != null) {
                        values.put("thisuserid", event.tokenId.toString());
                    }
                    values.put("platform", Integer.valueOf(event.priority));
                    values.put("pldescr", "");
                    values.put("content", event.content);
                    values.put("previewpath", event.previewPath);
                    // The key is spelled dataPath while the other methods use datapath; SQLite
                    // column names ignore case, so both reach the same column.
                    values.put("dataPath", event.dataPath);
                    values.put("sequence", Integer.valueOf(event.sequence));
                    ((SQLiteDatabase) this.db).insert("events", null, values);
                    ((SQLiteDatabase) this.db).close();
                    // Only flags 7 or 4 post an update, and a group wins over a device: a group
                    // event posts code 3 for the group, otherwise a device event posts code 1 for
                    // the device.
                    boolean isAlarmOrPanic = event.flags == 7 || event.flags == 4;
                    if (isAlarmOrPanic) {
                        if (event.groupId != null) {
                            DeviceHelper.postSubscriberUpdate(event.groupId, 3);
                        } else if (event.deviceId != null) {
                            DeviceHelper.postSubscriberUpdate(event.deviceId, 1);
                        }
                    }
                } catch (SQLiteException ex) {
                    if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                        ((SQLiteDatabase) this.db).close();
                    }
                    DeviceHelper.logException(ex);
                }
            }
        }
    }

    /**
     * Moves every event in the table from estate 4 to 14 and from 7 to 8, for all users and
     * instances. The two updates touch disjoint states, so their order does not matter, and the
     * second put replaces the estate in the reused ContentValues.
     */
    public void markAllRead() {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("estate", Integer.valueOf(14));
                ((SQLiteDatabase) this.db).update("events", values, "estate=?", new String[]{String.valueOf(4)});
                values.put("estate", Integer.valueOf(8));
                ((SQLiteDatabase) this.db).update("events", values, "estate=?", new String[]{String.valueOf(7)});
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * As markAllRead, but only for the events of one device or group (targetId): unread estate 4
     * becomes 14 and 7 becomes 8.
     */
    public void markRead(UUID targetId) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                this.db = ((DatabaseHelper) this.helper).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("estate", Integer.valueOf(14));
                ((SQLiteDatabase) this.db).update("events", values, "estate=? and (deviceid=? or groupid=?)", new String[]{String.valueOf(4), targetId.toString(), targetId.toString()});
                values.put("estate", Integer.valueOf(8));
                ((SQLiteDatabase) this.db).update("events", values, "estate=? and (deviceid=? or groupid=?)", new String[]{String.valueOf(7), targetId.toString(), targetId.toString()});
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Like queryEvents, but selects non-group message events by deviceid instead of by userid with
     * no device; the open cursor belongs to the caller.
     */
    public Cursor queryEventsByDevice(UUID deviceId) {
        synchronized ((DatabaseHelper) this.helper) {
            try {
                return ((SQLiteDatabase) (this.db = ((DatabaseHelper) this.helper).getReadableDatabase())).query("events", new String[]{"euuid", "edi", "estate", "etype", "edt", "content", "username", "previewpath", "datapath", "downloadstarted"}, "groupid is null and (etype=? or etype=? or etype=? or etype=? or etype=?) and deviceid=? and thisuserid=? and instanceid=?", new String[]{String.valueOf(4), String.valueOf(12), String.valueOf(14), String.valueOf(13), String.valueOf(15), deviceId.toString(), BridaVelSystem.localUserId.toString(), BridaVelSystem.instance.instanceId.toString()}, null, null, "eid");
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
                return null;
            }
        }
    }

    /**
     * Delegates to DatabaseHelper.close without taking the helper lock that every other database
     * method holds.
     */
    public void closeDatabase() {
        ((DatabaseHelper) this.helper).close();
    }

    /**
     * Counts a device's non-group events in estate 4 and estate 7 for the local user and instance
     * in one grouped query, one row per state with count(*) as unreadcount. Example: three estate
     * 4 rows and one estate 7 row give stateFourCount 3 and stateSevenCount 1. A null deviceId or
     * a failed query returns the result as SummaryCounts(0) built it.
     */
    public SummaryCounts countUnread(String deviceId) {
        SummaryCounts result = new SummaryCounts(0);
        if (deviceId == null) {
            return result;
        }
        synchronized ((DatabaseHelper) this.helper) {
            Cursor cursor;
            try {
                this.db = ((DatabaseHelper) this.helper).getReadableDatabase();
                // The having clause drops empty groups, so a state without rows sends no row and
                // its count field is left as constructed.
                cursor = ((SQLiteDatabase) this.db).query("events", new String[]{"count(*) as unreadcount", "estate"}, "groupid is null and deviceid=? and (estate=? or estate=?) and thisuserid=? and instanceid=?", new String[]{deviceId, String.valueOf(7), String.valueOf(4), BridaVelSystem.localUserId.toString(), BridaVelSystem.instance.instanceId.toString()}, "estate", "count(*)>0", null);
            } catch (SQLiteException ex) {
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
                return result;
            }
            if (cursor.moveToFirst()) {
                do {
                    int estate = cursor.getInt(cursor.getColumnIndex("estate"));
                    switch (estate) {
                        case 4:
                            result.stateFourCount = cursor.getInt(cursor.getColumnIndex("unreadcount"));
                            break;
                        case 7:
                            result.stateSevenCount = cursor.getInt(cursor.getColumnIndex("unreadcount"));
                            break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            ((SQLiteDatabase) this.db).close();
        }
        return result;
    }

    /**
     * Returns the id of the first group in dataStore.requests whose items contain uuid, or null
     * when the map is null or no group holds it; an item in several groups maps to whichever the
     * map's iteration reaches first.
     */
    public static UUID findGroupFor(UUID uuid) {
        if (BridaVelSystem.dataStore.requests == null) {
            return null;
        }
        for (RouteGroup group : (Collection<RouteGroup>) BridaVelSystem.dataStore.requests.values()) {
            if (group.items.contains(uuid)) {
                return group.id;
            }
        }
        return null;
    }

    /**
     * Returns the edi value of the event, 0 when the row is missing or the query throws, so a
     * stored 0 looks the same as a missing event.
     */
    public int getEventType(String eventId) {
        int edi;
        synchronized ((DatabaseHelper) this.helper) {
            Cursor cursor = null;
            try {
                this.db = ((DatabaseHelper) this.helper).getReadableDatabase();
                cursor = ((SQLiteDatabase) this.db).query("events", new String[]{"edi"}, "euuid=?", new String[]{eventId.toString()}, null, null, null);
                edi = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("edi")) : 0;
                cursor.close();
                ((SQLiteDatabase) this.db).close();
            } catch (SQLiteException ex) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (this.db != null && ((SQLiteDatabase) this.db).isOpen()) {
                    ((SQLiteDatabase) this.db).close();
                }
                DeviceHelper.logException(ex);
                return 0;
            }
        }
        return edi;
    }

    /**
     * Kind 10 role: getAndSet(true) lets only the first call start the thread, and later calls
     * return at once even after the thread ends, since no code here clears the flag. The thread
     * runs a Y0.c_2 built with this instance, named GarbageCollector, at priority 1, the lowest
     * Java allows.
     */
    public void startGarbageCollector() {
        if (((AtomicBoolean) this.db).getAndSet(true)) {
            return;
        }
        Thread thread = new Thread(new Y0.c_2(this));
        thread.setName("GarbageCollector");
        thread.setPriority(1);
        thread.start();
    }

    // Offset of an image row inside the entry table of this column.
    public int rowIndex(int imageRow) {
        return imageRow - ((E0.c_2) this.db).h;
    }

    /**
     * Kind 1 role: returns the entry for imageRow or else the nearest non-null entry up to four
     * rows away, checking the row before and then the row after at each distance. Example: if only
     * the slot three rows after is filled, distances 1 and 2 find nothing and distance 3 returns
     * it. Returns null when nothing lies within four rows; an imageRow whose offset falls outside
     * the array throws ArrayIndexOutOfBoundsException at the first lookup.
     */
    public E0.a_2 findNearbyEntry(int imageRow) {
        E0.a_2[] entries = (E0.a_2[]) this.helper;
        E0.a_2 entry = entries[rowIndex(imageRow)];
        if (entry != null) {
            return entry;
        }
        // The bound is exclusive, so distances 1 to 4 are tried and each side is range-checked
        // before the array is read.
        for (int distance = 1; distance < 5; distance++) {
            int before = rowIndex(imageRow) - distance;
            if (before >= 0) {
                E0.a_2 candidate = entries[before];
                if (candidate != null) {
                    return candidate;
                }
            }
            int after = rowIndex(imageRow) + distance;
            if (after < entries.length) {
                E0.a_2 candidate = entries[after];
                if (candidate != null) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * True when the point lies inside the image; x may be 0 but y must be above 0, so a point on
     * row 0 returns false.
     */
    public boolean isWithinImage(ResultPoint point) {
        BitMatrix image = (BitMatrix) this.db;
        return point.getX() >= 0.0F && point.getX() < image.getWidth() && point.getY() > 0.0F && point.getY() < image.getHeight();
    }

    /**
     * Kind 13 role: loads d() and c() of the callback and b(view) and a(view) into fields c, d, e
     * and f of the shared flags object, sets its mask to 24579 and returns flags.a().
     * findViewInRange reuses the same object, so its fields always hold the last call's values.
     */
    public boolean isViewInBounds(View view) {
        androidx.recyclerview.widget.O_2 callback = (androidx.recyclerview.widget.O_2) this.db;
        int parentStart = callback.d();
        int parentEnd = callback.c();
        int childStart = callback.b(view);
        int childEnd = callback.a(view);
        E0.a_2 flags = (E0.a_2) this.helper;
        flags.c = parentStart;
        flags.d = parentEnd;
        flags.e = childStart;
        flags.f = childEnd;
        flags.b = 24579;
        return flags.a();
    }

    /**
     * Walks child indexes from fromIndex toward toIndex, excluded, in either direction. Each child
     * is tested first with preferredFlags, and a pass returns it at once; otherwise a pass with
     * acceptableFlags records it, and the last recorded child is returned when no preferred match
     * occurs. A zero mask skips its test, and equal indexes return null without a lookup. Example:
     * from 0 to 3 with children 1 and 2 acceptable and none preferred, child 2 is returned.
     */
    public View findViewInRange(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        androidx.recyclerview.widget.O_2 callback = (androidx.recyclerview.widget.O_2) this.db;
        int parentStart = callback.d();
        int parentEnd = callback.c();
        int step = toIndex > fromIndex ? 1 : -1;
        View acceptable = null;
        for (; fromIndex != toIndex; fromIndex += step) {
            View child;
            // Both branches fetch the child the same way, so the value of callback.a never changes
            // which view is tested.
            switch (callback.a) {
                case 0:
                    child = callback.b.u(fromIndex);
                    break;
                default:
                    child = callback.b.u(fromIndex);
                    break;
            }
            int childStart = callback.b(child);
            int childEnd = callback.a(child);
            E0.a_2 flags = (E0.a_2) this.helper;
            flags.c = parentStart;
            flags.d = parentEnd;
            flags.e = childStart;
            flags.f = childEnd;
            if (preferredFlags != 0) {
                flags.b = preferredFlags;
                if (flags.a()) {
                    return child;
                }
            }
            if (acceptableFlags != 0) {
                flags.b = acceptableFlags;
                if (flags.a()) {
                    acceptable = child;
                }
            }
        }
        return acceptable;
    }

    /**
     * Kind 2 role: the polynomial is zero exactly when its first, highest-degree coefficient is 0,
     * which after the constructor's trimming happens only for the one-element array {0}.
     */
    public boolean isZero() {
        return ((int[]) this.helper)[0] == 0;
    }

    /**
     * Coefficients are stored highest degree first, so degree d sits at index length - 1 - d; for
     * {3, 0, 5}, that is 3x^2 + 5, degree 0 gives 5 and degree 2 gives 3. A degree above
     * getDegree() throws ArrayIndexOutOfBoundsException.
     */
    public int getCoefficient(int degree) {
        int[] coefficients = (int[]) this.helper;
        return coefficients[coefficients.length - 1 - degree];
    }

    /**
     * One less than the array length; trimming keeps the first coefficient nonzero, except for
     * zero itself, which has degree 0.
     */
    public int getDegree() {
        return ((int[]) this.helper).length - 1;
    }

    /**
     * Evaluates the polynomial at x with field.add and field.multiply in place of + and ×. x = 0
     * returns the constant term directly and x = 1 just sums all coefficients; other values use
     * Horner's rule from the highest degree down, so for {3, 0, 5} at x = 2 the running value goes
     * 3, then 3·2 + 0, then (3·2 + 0)·2 + 5.
     */
    public int evaluateAt(int x) {
        if (x == 0) {
            return getCoefficient(0);
        }
        GaloisField field = (GaloisField) this.db;
        int[] coefficients = (int[]) this.helper;
        if (x == 1) {
            int sum = 0;
            for (int coefficient : coefficients) {
                sum = field.add(sum, coefficient);
            }
            return sum;
        }
        int result = coefficients[0];
        for (int i = 1; i < coefficients.length; i++) {
            result = field.add(field.multiply(x, result), coefficients[i]);
        }
        return result;
    }

    /**
     * Adds two polynomials over an equal field and throws IllegalArgumentException otherwise; a
     * zero operand makes the method return the other instance itself, not a copy. The shorter
     * array lines up with the low-degree end of the longer one, whose extra high-degree terms are
     * copied unchanged. Example: {1, 2, 3} plus {4, 5} keeps 1 and gives {1, field.add(4, 2),
     * field.add(5, 3)}.
     */
    public FleetDatabase add(FleetDatabase other) {
        GaloisField otherField = (GaloisField) other.db;
        GaloisField field = (GaloisField) this.db;
        if (!field.equals(otherField)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] larger = (int[]) this.helper;
        int[] smaller = (int[]) other.helper;
        // On equal lengths the swap still happens, which changes nothing because lengthDiff is
        // then 0.
        if (larger.length <= smaller.length) {
            int[] swap = larger;
            larger = smaller;
            smaller = swap;
        }
        int[] sum = new int[larger.length];
        int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = field.add(smaller[i - lengthDiff], larger[i]);
        }
        // The constructor strips leading zeros, so high terms that cancel to 0 lower the degree of
        // the sum.
        return new FleetDatabase(field, sum);
    }

    /**
     * Subtracts by adding the coefficient-wise negation modulo 929: each c becomes (929 - c) %
     * 929, so 5 gives 924 and 0 stays 0 because of the final %. For coefficients from 0 to 928
     * this is the additive inverse modulo 929.
     */
    public FleetDatabase subtract(FleetDatabase other) {
        GaloisField otherField = (GaloisField) other.db;
        if (!((GaloisField) this.db).equals(otherField)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (other.isZero()) {
            return this;
        }
        int[] otherCoefficients = (int[]) other.helper;
        int length = otherCoefficients.length;
        int[] negated = new int[length];
        for (int i = 0; i < length; i++) {
            negated[i] = (929 - otherCoefficients[i]) % 929;
        }
        // A zero this is not checked here; add catches it and returns the negated polynomial.
        return add(new FleetDatabase((GaloisField) other.db, negated));
    }

    /**
     * Schoolbook product over the field: coefficient i of this times coefficient j of other
     * accumulates at index i + j, so lengths m and n give m + n - 1 coefficients; {1, 2} times {1,
     * 3} fills index 0 with 1·1, index 1 with 1·3 + 2·1 and index 2 with 2·3. A zero operand
     * returns field.zero, and different fields throw IllegalArgumentException.
     */
    public FleetDatabase multiply(FleetDatabase other) {
        GaloisField otherField = (GaloisField) other.db;
        GaloisField field = (GaloisField) this.db;
        if (!field.equals(otherField)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero() || other.isZero()) {
            return field.zero;
        }
        int[] coefficients = (int[]) this.helper;
        int[] otherCoefficients = (int[]) other.helper;
        int[] product = new int[coefficients.length + otherCoefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            int coefficient = coefficients[i];
            for (int j = 0; j < otherCoefficients.length; j++) {
                product[i + j] = field.add(product[i + j], field.multiply(coefficient, otherCoefficients[j]));
            }
        }
        return new FleetDatabase(field, product);
    }

    /**
     * Multiplies every coefficient by scalar in the field; scalar 0 returns field.zero and scalar
     * 1 returns this instance unchanged.
     */
    public FleetDatabase multiplyScalar(int scalar) {
        GaloisField field = (GaloisField) this.db;
        if (scalar == 0) {
            return field.zero;
        }
        if (scalar == 1) {
            return this;
        }
        int[] coefficients = (int[]) this.helper;
        int[] product = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new FleetDatabase(field, product);
    }

    /**
     * Kind 18 role: overwrites the last ecCount slots of data with values computed from its first
     * data.length - ecCount slots, using the generator at index ecCount of the cached list.
     * Example: data.length 10 and ecCount 4 keep slots 0 to 5 and rewrite slots 6 to 9. ecCount 0,
     * or no slots left for data, throws IllegalArgumentException before anything is written.
     */
    public void encode(int ecCount, int[] data) {
        if (ecCount == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        int dataCount = data.length - ecCount;
        if (dataCount <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        ArrayList generators = (ArrayList) this.helper;
        s0.a_2 field = (s0.a_2) this.db;
        // The list grows only when ecCount reaches its size, and entries stay cached, so each
        // degree is built once per instance; every new entry combines the previous one through g()
        // with the two-element array {1, field.a[degree - 1 + field.g]}.
        if (ecCount >= generators.size()) {
            s0.b_2 last = (s0.b_2) generators.get(generators.size() - 1);
            for (int degree = generators.size(); degree <= ecCount; degree++) {
                int[] factor = new int[2];
                factor[0] = 1;
                factor[1] = field.a[degree - 1 + field.g];
                last = last.g(new s0.b_2(field, factor));
                generators.add(last);
            }
        }
        s0.b_2 generator = (s0.b_2) generators.get(ecCount);
        int[] infoCoefficients = new int[dataCount];
        System.arraycopy(data, 0, infoCoefficients, 0, dataCount);
        if (dataCount == 0) {
            throw new IllegalArgumentException();
        }
        // Leading zero values are dropped before the loop, the same trimming the polynomial
        // constructor applies, and an all-zero input shrinks to {0}; zeros after the first nonzero
        // value are kept.
        if (dataCount > 1 && infoCoefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < dataCount && infoCoefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == dataCount) {
                infoCoefficients = new int[]{0};
            } else {
                int[] trimmed = new int[dataCount - firstNonZero];
                System.arraycopy(infoCoefficients, firstNonZero, trimmed, 0, trimmed.length);
                infoCoefficients = trimmed;
            }
        }
        if (ecCount < 0) {
            throw new IllegalArgumentException();
        }
        // shifted holds the data values followed by ecCount zero slots, each value first passed
        // through field.c with 1.
        int[] shifted = new int[infoCoefficients.length + ecCount];
        for (int i = 0; i < infoCoefficients.length; i++) {
            shifted[i] = field.c(infoCoefficients[i], 1);
        }
        s0.b_2 remainder = new s0.b_2(field, shifted);
        if (!field.equals(generator.a)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (generator.e()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        int inverseLeading = field.b(generator.c(generator.d()));
        s0.b_2 quotient = field.c;
        // The loop runs while remainder.d() is at least generator.d() and remainder.e() is false;
        // mismatched fields or a generator for which e() is true stop it earlier with
        // IllegalArgumentException.
        while (remainder.d() >= generator.d() && !remainder.e()) {
            int degreeDifference = remainder.d() - generator.d();
            int scale = field.c(remainder.c(remainder.d()), inverseLeading);
            s0.b_2 term = generator.h(degreeDifference, scale);
            quotient = quotient.a(field.a(degreeDifference, scale));
            remainder = remainder.a(term);
        }
        // remainder.b may hold fewer than ecCount values; the missing leading slots are set to 0
        // so the values stay right-aligned. Example: ecCount 4 and three values put 0 at
        // data[dataCount] and copy the three into the next slots.
        int[] ecCoefficients = remainder.b;
        int zeroCount = ecCount - ecCoefficients.length;
        for (int i = 0; i < zeroCount; i++) {
            data[dataCount + i] = 0;
        }
        System.arraycopy(ecCoefficients, 0, data, dataCount + zeroCount, ecCoefficients.length);
    }

    /**
     * Position table role, with an int[] in db and a list of n0_2 items in helper: opens count
     * slots at position, moving later entries up and filling the opened slots with -1, then raises
     * by count the a field of every item whose a is at least position. Nothing happens when the
     * table is null or position is past its end. Example: [5, 6, 7, ...] with position 1 and count
     * 2 becomes [5, -1, -1, 6, 7, ...], and an item at 1 moves to 3.
     */
    public void shiftForInsert(int position, int count) {
        int[] entries = (int[]) this.db;
        if (entries != null && position < entries.length) {
            int end = position + count;
            // Growing the table so index end exists keeps the copy and the fill inside the array;
            // the last count entries of the grown table are shifted off the end.
            ensureSize(end);
            int[] grown = (int[]) this.db;
            System.arraycopy(grown, position, grown, end, grown.length - position - count);
            Arrays.fill((int[]) this.db, position, end, -1);
            List items = (ArrayList) this.helper;
            if (items != null) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    androidx.recyclerview.widget.n0_2 item = (androidx.recyclerview.widget.n0_2) items.get(i);
                    int itemPosition = item.a;
                    if (itemPosition >= position) {
                        item.a = itemPosition + count;
                    }
                }
            }
        }
    }

    /**
     * Closes count slots starting at position: later entries move down, the last count slots
     * become -1, items whose a lies in the removed range leave the list and items after it drop by
     * count. Example: position 1 and count 2 turn [5, 6, 7, 8, ...] into [5, 8, ...] with -1 at
     * the tail; items at 1 or 2 are removed and one at 4 becomes 2.
     */
    public void shiftForRemove(int position, int count) {
        int[] entries = (int[]) this.db;
        if (entries != null && position < entries.length) {
            int end = position + count;
            ensureSize(end);
            int[] grown = (int[]) this.db;
            System.arraycopy(grown, end, grown, position, grown.length - position - count);
            int[] shifted = (int[]) this.db;
            Arrays.fill(shifted, shifted.length - count, shifted.length, -1);
            List items = (ArrayList) this.helper;
            if (items != null) {
                // Walking from the end lets items.remove(i) run without shifting any entry still
                // to be visited.
                for (int i = items.size() - 1; i >= 0; i--) {
                    androidx.recyclerview.widget.n0_2 item = (androidx.recyclerview.widget.n0_2) items.get(i);
                    int itemPosition = item.a;
                    if (itemPosition >= position) {
                        if (itemPosition < end) {
                            items.remove(i);
                        } else {
                            item.a = itemPosition - count;
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes index position valid in the table in db. A missing table is created with max(position,
     * 10) + 1 slots; an existing one doubles until its length exceeds position, so length 11 and
     * position 30 grow 11, 22, 44. New slots are filled with -1 and existing values keep their
     * indexes.
     */
    public void ensureSize(int position) {
        int[] entries = (int[]) this.db;
        if (entries == null) {
            int[] created = new int[Math.max(position, 10) + 1];
            this.db = created;
            Arrays.fill(created, -1);
        } else if (position >= entries.length) {
            int length = entries.length;
            while (length <= position) {
                length *= 2;
            }
            int[] grown = new int[length];
            this.db = grown;
            System.arraycopy(entries, 0, grown, 0, entries.length);
            Arrays.fill(grown, entries.length, grown.length, -1);
        }
    }

    /**
     * Links this instance and peer to each other: db takes peer, and peer.i is pointed back here
     * when it is not already. The recursive call returns at once because db already equals peer,
     * so recursion never goes deeper than one level; passing the current peer does nothing and
     * null just clears db.
     */
    public void bindPeer(e.b_2 peer) {
        if ((e.b_2) this.db != peer) {
            this.db = peer;
            if (peer != null && peer.i != this) {
                peer.i = this;
                bindPeer(peer);
            }
        }
    }

    /**
     * Kind 15 role: takes a Parcel from c() of the h0.e_2 in db, writes value into it and hands it
     * to d() with code 16. A RemoteException is rethrown wrapped in V.b_2, which must be unchecked
     * because the method declares no exceptions.
     */
    public void sendIntCommand(int value) {
        try {
            d0.a_2 proxy = (h0.e_2) this.db;
            Parcel parcel = proxy.c();
            parcel.writeInt(value);
            proxy.d(parcel, 16);
        } catch (RemoteException ex) {
            throw new V.b_2(ex);
        }
    }

    /**
     * Kind 16 role: wraps callback in a g0.d_2, writes the wrapper into a parcel from the h0.f_2
     * in helper through e0.d_2.b and hands it to d() with code 12; a RemoteException is rethrown
     * as V.b_2.
     */
    public void registerCallback(g0.b_2 callback) {
        try {
            d0.a_2 proxy = (h0.f_2) this.helper;
            g0.d_2 wrapper = new g0.d_2(callback);
            Parcel parcel = proxy.c();
            e0.d_2.b(parcel, wrapper);
            proxy.d(parcel, 12);
        } catch (RemoteException ex) {
            throw new V.b_2(ex);
        }
    }

    // Walks a Bresenham line and measures the run up to the second colour change.
    public float scanRunLength(int fromX, int fromY, int toX, int toY) {
        // A steep line swaps x and y so the loop always advances along the longer axis, one pixel
        // per pass; realX and realY undo the swap when the image is read.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int swap = fromX;
            fromX = fromY;
            fromY = swap;
            swap = toX;
            toX = toY;
            toY = swap;
        }
        int deltaX = Math.abs(toX - fromX);
        int deltaY = toY - fromY;
        int absDeltaY = Math.abs(deltaY);
        // error starts at -deltaX / 2 so y steps at the half-way point of each column; deltaY
        // keeps its sign because it is only used squared.
        int error = -deltaX / 2;
        int yStep = fromY < toY ? 1 : -1;
        int xStep = fromX < toX ? 1 : -1;
        // xLimit lies one step beyond toX, so the end pixel itself is visited.
        int xLimit = toX + xStep;
        BitMatrix image = (BitMatrix) this.db;
        int y = fromY;
        int state = 0;
        for (int x = fromX; x != xLimit; x += xStep) {
            int realX = steep ? y : x;
            int realY = steep ? x : y;
            // state 0 waits for the first unset pixel, state 1 for the next set one and state 2
            // for the following unset one, where the distance from the start is returned. Example:
            // along a row with three set pixels (the start included), then two unset and two set,
            // the unset pixel at offset 7 returns 7.0.
            if ((state == 1) == image.get(realX, realY)) {
                if (state == 2) {
                    int runX = x - fromX;
                    int runY = y - fromY;
                    return (float) Math.sqrt(runY * runY + runX * runX);
                }
                state++;
            }
            error += absDeltaY;
            if (error > 0) {
                // Once y has reached toY the walk stops, so y never passes the end row.
                if (y == toY) {
                    break;
                }
                y += yStep;
                error -= deltaX;
            }
        }
        // Ending in state 2 means the line ran out inside the last run, and the length to one step
        // past the end is returned; ending in state 0 or 1 gives NaN.
        if (state == 2) {
            int runX = xLimit - fromX;
            return (float) Math.sqrt(deltaY * deltaY + runX * runX);
        }
        return Float.NaN;
    }

    /**
     * Measures from the start toward the target and again in the mirrored direction, clipping the
     * mirrored end to the image, then adds both runs and subtracts 1. Example: from x 10 toward x
     * 30 the mirrored end is x -10, clipped to 0 with scale 10 / 20 = 0.5, which also halves the
     * mirrored y offset. A NaN from either scan makes the result NaN.
     */
    public float scanRunBothWays(int fromX, int fromY, int toX, int toY) {
        float forward = scanRunLength(fromX, fromY, toX, toY);
        int otherToX = fromX - (toX - fromX);
        BitMatrix image = (BitMatrix) this.db;
        int otherToY = 0;
        float scale;
        // Clipping on x pins the end to the image edge and shortens the mirrored vector by scale,
        // which is then applied to the y offset.
        if (otherToX < 0) {
            scale = (float) fromX / (fromX - otherToX);
            otherToX = 0;
        } else {
            int width = image.getWidth();
            if (otherToX >= width) {
                scale = (float) (width - 1 - fromX) / (otherToX - fromX);
                otherToX = width - 1;
            } else {
                scale = 1.0F;
            }
        }
        float startY = fromY;
        int scaledY = (int) (startY - (toY - fromY) * scale);
        float scaleY;
        // If the scaled y still leaves the image, scaleY shrinks the x offset once more and y is
        // pinned to 0 or to height - 1.
        if (scaledY < 0) {
            scaleY = startY / (fromY - scaledY);
        } else {
            int height = image.getHeight();
            if (scaledY >= height) {
                scaleY = (float) (height - 1 - fromY) / (scaledY - fromY);
                otherToY = height - 1;
            } else {
                otherToY = scaledY;
                scaleY = 1.0F;
            }
        }
        // The - 1 removes the start pixel, which both scans count.
        return scanRunLength(fromX, fromY, (int) ((otherToX - fromX) * scaleY + fromX), otherToY) + forward - 1.0F;
    }

    /**
     * Measures from each pattern toward the other and combines the two results: one NaN side gives
     * the other divided by 7, two valid sides give their sum over 14, which is their mean divided
     * by 7; for example 70 and 84 give 11. Both sides NaN give NaN.
     */
    public float estimateModuleSize(FinderPattern first, FinderPattern second) {
        float forward = scanRunBothWays((int) first.getX(), (int) first.getY(), (int) second.getX(), (int) second.getY());
        float backward = scanRunBothWays((int) second.getX(), (int) second.getY(), (int) first.getX(), (int) first.getY());
        if (Float.isNaN(forward)) {
            return backward / 7.0F;
        }
        if (Float.isNaN(backward)) {
            return forward / 7.0F;
        }
        return (forward + backward) / 14.0F;
    }

    /**
     * Counts colour changes along a Bresenham line from from to to, starting from the colour of
     * the first pixel, and returns the count with both points in a new v0.a_2. The loop stops
     * before toX, so the end pixel is never read; pixels set, set, unset, set give 2, and equal
     * integer points give 0.
     */
    public v0.a_2 countTransitions(ResultPoint from, ResultPoint to) {
        int fromX = (int) from.getX();
        int fromY = (int) from.getY();
        int toX = (int) to.getX();
        int toY = (int) to.getY();
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int swap = fromX;
            fromX = fromY;
            fromY = swap;
            swap = toX;
            toX = toY;
            toY = swap;
        }
        int deltaX = Math.abs(toX - fromX);
        int deltaY = Math.abs(toY - fromY);
        int error = -deltaX / 2;
        int yStep = fromY < toY ? 1 : -1;
        int xStep = fromX < toX ? 1 : -1;
        int transitions = 0;
        BitMatrix image = (BitMatrix) this.db;
        boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
        int y = fromY;
        for (int x = fromX; x != toX; x += xStep) {
            boolean isBlack = image.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += deltaY;
            if (error > 0) {
                if (y == toY) {
                    break;
                }
                y += yStep;
                error -= deltaX;
            }
        }
        return new v0.a_2(from, to, transitions);
    }

    /**
     * Searches a square of half-width allowance × moduleSize around (centerX, centerY), clipped to
     * the image, through a K0.b_2 built over that region. Example: moduleSize 4 and allowance 5
     * give 20, so a centre at x 10 starts the region at 0 and it spans min(width - 1, 30) pixels.
     * A region under 3 × moduleSize in either direction, or an empty candidate list at the end,
     * throws NotFoundException.
     */
    public K0.a_2 findAlignmentPattern(float moduleSize, int centerX, int centerY, float allowance) throws NotFoundException {
        int allowanceRange = (int) (allowance * moduleSize);
        int left = Math.max(0, centerX - allowanceRange);
        BitMatrix image = (BitMatrix) this.db;
        int width = Math.min(image.getWidth() - 1, centerX + allowanceRange) - left;
        float minSize = 3.0F * moduleSize;
        if (width < minSize) {
            throw NotFoundException.getNotFoundInstance();
        }
        int top = Math.max(0, centerY - allowanceRange);
        int height = Math.min(image.getHeight() - 1, centerY + allowanceRange) - top;
        if (height < minSize) {
            throw NotFoundException.getNotFoundInstance();
        }
        // helper is cast to ResultPointCallback, so it must be null or such a callback.
        K0.b_2 finder = new K0.b_2(image, left, top, width, height, moduleSize, (ResultPointCallback) this.helper);
        int startX = finder.c;
        int endX = finder.e + startX;
        int searchHeight = finder.f;
        int middleY = searchHeight / 2 + finder.d;
        int[] stateCount = new int[3];
        // Rows are visited from the middle outward as offsets 0, -1, +1, -2, +2 and so on, so rows
        // near the estimated centre are tried first.
        for (int step = 0; step < searchHeight; step++) {
            // alternate rows above and below the middle
            int row = ((step & 1) == 0 ? (step + 1) / 2 : -((step + 1) / 2)) + middleY;
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            int x = startX;
            BitMatrix finderImage = finder.a;
            // Unset pixels at the start of the row are skipped, so each scan begins on the first
            // set pixel.
            while (x < endX && !finderImage.get(x, row)) {
                x++;
            }
            int state = 0;
            // The three counters hold an unset run, a set run and the next unset run; when a set
            // pixel follows the second unset run, the triple is tested and then shifted so that
            // run becomes the new first one. On the first triple of a row the first counter is 0.
            for (; x < endX; x++) {
                if (finderImage.get(x, row)) {
                    if (state == 1) {
                        stateCount[1]++;
                    } else if (state == 2) {
                        if (finder.a(stateCount)) {
                            K0.a_2 confirmed = finder.b(row, x, stateCount);
                            if (confirmed != null) {
                                return confirmed;
                            }
                        }
                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        state = 1;
                    } else {
                        state++;
                        stateCount[state]++;
                    }
                } else {
                    if (state == 1) {
                        state++;
                    }
                    stateCount[state]++;
                }
            }
            // A triple still open at the row's end is tested too, with endX as its position.
            if (finder.a(stateCount)) {
                K0.a_2 confirmed = finder.b(row, endX, stateCount);
                if (confirmed != null) {
                    return confirmed;
                }
            }
        }
        // When no row yields a confirmed result, the first element of finder.b is returned,
        // provided that list is not empty.
        ArrayList possibleCenters = finder.b;
        if (possibleCenters.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        }
        return (K0.a_2) possibleCenters.get(0);
    }

    /**
     * Kind 8 role: appends "name=value" to the list toString joins; String.valueOf turns a null
     * value into the text null, so addField(3, "count") adds "count=3".
     */
    public void addField(Object value, String name) {
        ArrayList fields = (ArrayList) this.db;
        String text = String.valueOf(value);
        fields.add(name + "=" + text);
    }

    /**
     * Copies the db and helper maps under their own monitors so the loops below iterate snapshots
     * that later changes to the maps cannot disturb. In the helper snapshot, a() is called with a
     * new S.b_2 built from status on each l0.b_2 key whose Boolean value is true, or on every key
     * when force is true.
     */
    public void dispatchStatus(boolean force, Status status) {
        HashMap pending;
        // Collections.synchronizedMap, as the int constructor's default branch builds these maps,
        // locks on the wrapper itself, so holding the map's monitor during the copy matches its
        // own locking.
        synchronized ((Map) this.db) {
            pending = new HashMap<>((Map) this.db);
        }
        HashMap listeners;
        synchronized ((Map) this.helper) {
            listeners = new HashMap<>((Map) this.helper);
        }
        for (Map.Entry entry : (Set<Map.Entry>) pending.entrySet()) {
            if (force || (Boolean) entry.getValue()) {
                throw new ClassCastException();
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
            if (force || (Boolean) entry.getValue()) {
                ((l0.b_2) entry.getKey()).a(new S.b_2(status));
            }
        }
    }

    /**
     * Renders by kind: 1 prints one line per entry slot with the row number and the entry's f and
     * e values, blank for null; 2 prints the polynomial from the highest degree down; 8 prints
     * helper's simple class name with the collected fields in braces; every other kind falls back
     * to Object.toString.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 1: {
                // A Formatter without a destination writes to an internal StringBuilder; its text
                // is produced before try-with-resources closes it.
                try (Formatter formatter = new Formatter()) {
                    E0.a_2[] entries = (E0.a_2[]) this.helper;
                    int row = 0;
                    for (E0.a_2 entry : entries) {
                        if (entry == null) {
                            // %3d pads row numbers and values to three characters so the columns
                            // line up, for example row 7 prints as "  7:".
                            formatter.format("%3d:    |   %n", Integer.valueOf(row));
                        } else {
                            formatter.format("%3d: %3d|%3d%n", Integer.valueOf(row), Integer.valueOf(entry.f), Integer.valueOf(entry.e));
                        }
                        row++;
                    }
                    return formatter.toString();
                }
            }
            case 2: {
                // For {3, 0, 1, 5} this builds "3x^3 + x + 5": zero terms are skipped, a
                // coefficient of 1 is left out except on the constant, and degree 1 prints as
                // plain x. A negative coefficient prints " - " and its magnitude, even as the
                // first term.
                StringBuilder builder = new StringBuilder(getDegree() * 8);
                for (int degree = getDegree(); degree >= 0; degree--) {
                    int coefficient = getCoefficient(degree);
                    if (coefficient != 0) {
                        if (coefficient < 0) {
                            builder.append(" - ");
                            coefficient = -coefficient;
                        } else if (builder.length() > 0) {
                            builder.append(" + ");
                        }
                        if (degree == 0 || coefficient != 1) {
                            builder.append(coefficient);
                        }
                        if (degree != 0) {
                            if (degree == 1) {
                                builder.append('x');
                            } else {
                                builder.append("x^");
                                builder.append(degree);
                            }
                        }
                    }
                }
                return builder.toString();
            }
            case 8: {
                StringBuilder builder = new StringBuilder(100);
                // helper must be non-null here; the Object constructor supplies it, giving output
                // such as "Foo{a=1, b=2}".
                builder.append(this.helper.getClass().getSimpleName());
                builder.append('{');
                ArrayList fields = (ArrayList) this.db;
                int size = fields.size();
                for (int i = 0; i < size; i++) {
                    builder.append((String) fields.get(i));
                    if (i < size - 1) {
                        builder.append(", ");
                    }
                }
                return builder.append('}').toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Stores both slots exactly as given under any kind without checks, so the caller must supply
     * the types that later methods cast to.
     */
    public FleetDatabase(int n, Object o, Object o2) {
        this.kind = n;
        this.helper = o;
        this.db = o2;
    }

    /**
     * Leaves both slots null; the boolean only tells this overload apart from the int constructor.
     */
    public FleetDatabase(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Kind 9 gets a new SparseIntArray in db and R.d_2.c in helper; every other kind gets two
     * separate synchronized WeakHashMaps, the shape dispatchStatus reads, whose entries go away
     * once their keys are no longer referenced elsewhere.
     */
    public FleetDatabase(int kind) {
        this.kind = kind;
        switch (kind) {
            case 9: {
                R.d_2 value = R.d_2.c;
                this.db = new SparseIntArray();
                this.helper = value;
                return;
            }
            default:
                this.db = Collections.synchronizedMap(new WeakHashMap<>());
                this.helper = Collections.synchronizedMap(new WeakHashMap<>());
                return;
        }
    }

    /**
     * Kind 4: keeps builder in db and a fixed API name string in helper; options is not stored.
     */
    public FleetDatabase(W.b_2 builder, U.f_2 options) {
        kind = 4;
        this.helper = "ClientTelemetry.API";
        this.db = builder;
    }

    /**
     * Kind 16: helper keeps the delegate that registerCallback sends through, and the fragment
     * goes into db after being passed to U.n_2.b.
     */
    public FleetDatabase(MapFragment fragment, h0.f_2 delegate) {
        kind = 16;
        this.helper = delegate;
        U.n_2.b(fragment);
        this.db = fragment;
    }

    /**
     * Kind 15: db keeps the delegate that sendIntCommand writes to, after it is passed to U.n_2.b;
     * helper stays null.
     */
    public FleetDatabase(h0.e_2 delegate) {
        kind = 15;
        new HashMap<>();
        new HashMap<>();
        U.n_2.b(delegate);
        this.db = delegate;
    }

    /**
     * Kind 8: helper is the object whose simple class name toString prints, and db the list
     * addField appends to.
     */
    public FleetDatabase(Object target) {
        kind = 8;
        this.helper = target;
        this.db = new ArrayList<>();
    }

    /**
     * Kind 10: the flag starts false so the first startGarbageCollector call goes ahead; the task
     * is kept in helper.
     */
    public FleetDatabase(Runnable task) {
        kind = 10;
        this.db = new AtomicBoolean(false);
        this.helper = task;
    }

    /**
     * Kind 2: rejects an empty array and strips leading zeros, so {0, 0, 4, 1} becomes {4, 1} and
     * {0, 0} becomes {0}. An array without a leading zero is kept as given, not copied, so later
     * changes to it show through.
     */
    public FleetDatabase(GaloisField field, int[] coefficients) {
        kind = 2;
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.db = field;
        int length = coefficients.length;
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                this.helper = new int[]{0};
            } else {
                int[] trimmed = new int[length - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, trimmed, 0, trimmed.length);
                this.helper = trimmed;
            }
        } else {
            this.helper = coefficients;
        }
    }

    /**
     * Kind 1: db gets a new E0.c_2 built from box, and the entry table gets box.i - box.h + 1
     * slots, so rowIndex(box.h) is slot 0 and rowIndex(box.i) the last slot.
     */
    public FleetDatabase(E0.c_2 box) {
        kind = 1;
        this.db = new E0.c_2(box);
        this.helper = new E0.a_2[box.i - box.h + 1];
    }

    /**
     * Kind 18: seeds the generator list with an entry built from {1}, which the growth loop in
     * encode extends.
     */
    public FleetDatabase(s0.a_2 field) {
        kind = 18;
        this.db = field;
        ArrayList generators = new ArrayList<>();
        this.helper = generators;
        generators.add(new s0.b_2(field, new int[]{1}));
    }

    /**
     * Kind 19 also builds a WhiteRectangleDetector over the image, and that constructor is why
     * NotFoundException is declared; every other kind keeps only the image in db.
     */
    public FleetDatabase(BitMatrix image, int kind) throws NotFoundException {
        this.kind = kind;
        switch (kind) {
            case 19:
                this.db = image;
                this.helper = new WhiteRectangleDetector(image);
                return;
            default:
                this.db = image;
                return;
        }
    }

    /**
     * Kind 17: keeps the intent in db and the list in helper.
     */
    public FleetDatabase(Intent intent, ArrayList list) {
        super();
        kind = 17;
        db = intent;
        this.helper = list;
    }

    /**
     * Kind 13: creates the one flags object that isViewInBounds and findViewInRange share, with
     * its b field starting at 0.
     */
    public FleetDatabase(androidx.recyclerview.widget.O_2 callback) {
        kind = 13;
        this.db = callback;
        E0.a_2 flags = new E0.a_2();
        flags.b = 0;
        this.helper = flags;
    }

    /**
     * Kind 11: keeps owner in helper and an empty LinkedList in db.
     */
    public FleetDatabase(Z0.g owner) {
        kind = 11;
        this.helper = owner;
        this.db = new LinkedList<>();
    }
}
