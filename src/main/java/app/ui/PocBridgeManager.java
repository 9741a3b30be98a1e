/*
 * Gathers several unrelated tools that share one class and three untyped slots, `primary`,
 * `secondary` and `tertiary`, whose meaning depends on how the object was built or filled in.
 * Built with a media root, it is a file cache: reads take the read lock and writes take the write
 * lock of one ReentrantReadWriteLock, and names resolve under that root. Built with a Context, it
 * loads and saves users through FleetDatabase into an in-memory list. Filled with a BitArray, a
 * DecodeState and a StringBuilder, it decodes a bit stream into text across numeric, alphanumeric
 * and extended modes. Other methods read eight-bit values from a BitMatrix, and log and schedule
 * bridge status through the static `instance`.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import app.codec.ProtocolCodes;
import device.hardware.DeviceHelper;
import decoder.CharTable;
import decoder.DecodedChar;
import decoder.DecodedSegment;
import decoder.DigitPair;
import decoder.SegmentResult;
import gaia.BridgeHandler;
import bridge.BridgeState;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class PocBridgeManager {
    /**
     * Shared object read by setActiveMode and logStatus, which expect its `secondary` to be a
     * BridgeState and its `primary` to be a callback list; both methods return early when it or
     * its state is null.
     */
    public static PocBridgeManager instance;

    // Each constructor gives these slots their own meaning (locks, lists, decoder state, handlers)
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Sets up the file cache. `primary` gets the read lock and `secondary` the write lock of the
     * same ReentrantReadWriteLock, so fileExists and readBytes can run together while saveBytes
     * runs alone. `tertiary` keeps the root that getFile resolves names against.
     */
    public PocBridgeManager(String mediaRoot) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        primary = lock.readLock();
        secondary = lock.writeLock();
        tertiary = mediaRoot;
        // The directory is created up front so that later writes under the root do not fail for
        // lack of a parent folder.
        ensureDirectory(mediaRoot);
    }

    /**
     * A null path is ignored. The trailing separator does not change which directory File points
     * at.
     */
    public static void ensureDirectory(String path) {
        if (path == null) return;
        File dir = new File(path + File.separator);
        if (!dir.exists()) dir.mkdirs();
    }


    /**
     * Writes the whole array, and on any exception closes the stream and deletes the file. Errors
     * are swallowed, so callers cannot tell whether the write succeeded.
     */
    public static void writeBytes(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (Exception e) {
            if (out != null) {
                try { out.close(); } catch (IOException ignore) {}
            }
            // Removing the partial file keeps saveBytes from later seeing it as already present
            // and skipping the rewrite.
            if (file.exists()) file.delete();
        }
    }

    /**
     * Reads `numBits` bits starting at `startIndex`, first bit most significant, because `-` binds
     * tighter than `<<`. Example: bits 1,0,1 with numBits 3 set 1<<2 and 1<<0, giving 5. More than
     * 31 bits would overflow the int.
     */
    public static int readBits(int startIndex, int numBits, BitArray bits) {
        int result = 0;
        for (int i = 0; i < numBits; i++) {
            if (bits.get(startIndex + i)) {
                result |= 1 << numBits - i - 1;
            }
        }
        return result;
    }

    public static void isSpecialModel() {
        String model = Build.MODEL;
        if (!"tvz803".equals(model) && !"T368".equals(model)) {
            model.equals("T320");
            if (!model.equals("PD03")) {
                model.equals("IRC380");
            }
        }
    }

    public static void setActiveMode(int mode) {
        PocBridgeManager current = instance;
        if (current != null && (BridgeState) current.secondary != null) {
            // Passing a new Throwable makes the log entry carry the caller's stack trace, showing
            // who changed the mode.
            Log.i("PocBridgeManager",
                    "setActiveMode activeMode=" + ProtocolCodes.activeStateName(mode)
                    + " callbackList=" + (ArrayList) instance.primary,
                    new Throwable());

            PocBridgeManager manager = instance;
            ((BridgeState) manager.secondary).mode = mode;

            if (manager != null) {
                ArrayList list = (ArrayList) manager.primary;
                if (list != null) {
                    // A registered callback cannot be notified here and ends in an exception
                    Iterator iterator = list.iterator();
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            int status = ((BridgeState) instance.secondary).status;
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                }
            }
        }
    }

    /**
     * Holds the read lock only for the lookup. A null name or a null root makes getFile return
     * null, and this then returns false.
     */
    public boolean fileExists(String name) {
        Lock readLock = (ReentrantReadWriteLock.ReadLock) primary;
        readLock.lock();
        try {
            File f = getFile(name);
            return f == null ? false : f.exists();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Writes only when the file does not exist yet, so existing content is never overwritten.
     * `obj` must be a byte array; otherwise the cast throws, and the finally block still releases
     * the write lock.
     */
    public String saveBytes(Object obj, String filePath) {
        Lock writeLock = (ReentrantReadWriteLock.WriteLock) secondary;
        writeLock.lock();
        try {
            byte[] data = (byte[]) obj;

            // Check path validity
            File file = getFile(filePath);

            // Check existence
            if (file != null && !file.exists()) {
                // Write file
                writeBytes(file, data);
            }
        } finally {
            writeLock.unlock();
        }
        // The given path is returned whether or not anything was written, including when the path
        // could not be resolved.
        return filePath;
    }

    /**
     * Resolves `name` under the root kept in `tertiary` and returns null when either is null. No
     * check is made that the file exists.
     */
    public File getFile(String name) {
        File file;
        String mediaCacheDir = (String) tertiary;
        if (name == null || mediaCacheDir == null) 
            return null;
        try {
            file = new File(mediaCacheDir, name);
        } catch (Exception e) {
            return null;
        }
        return file;
    }

    /**
     * Returns a byte array sized to the file, or null when the path can't be resolved. The read
     * lock keeps saveBytes from writing while the file is read.
     */
    public Object readBytes(String name) {
        Lock readLock = (ReentrantReadWriteLock.ReadLock) primary;
        readLock.lock();
        Object result = null;
        try {
            File file = getFile(name);

            // Check path validity
            if (file != null) {
                // File.length() returns 0 for a missing file. A missing file therefore yields an
                // empty array, and the stream open below throws into the catch block.
                byte[] buf = new byte[(int) file.length()];
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(file);

                    // Read the file data
                    stream.read(buf);
                    
                    // Close file
                    stream.close();
                } catch (Exception e) {
                    if (stream != null) {
                        try { stream.close(); } catch (IOException ignore) {}
                    }
                }
                // The buffer is returned even when reading failed
                result = buf;
            }
        } finally {
            readLock.unlock();
        }
        return result;
    }

    /**
     * Rebuilds the user list in `primary` from the "users" table, using the Context in
     * `secondary`, so the object must come from the Context constructor. The list is cleared first
     * so repeated calls do not duplicate users. `tertiary` is replaced with the database wrapper.
     */
    public void loadUsers() {
        ((ArrayList) primary).clear();

        // Get object store
        FleetDatabase helper = new FleetDatabase(
                (Context) secondary);
        // From here on, `tertiary` holds the FleetDatabase instead of whatever it held before.
        tertiary = helper;

        // Get cursor
        Cursor cursor;
        // Locking the shared DatabaseHelper keeps the open and the query from overlapping with
        // other code that locks the same helper.
        synchronized ((DatabaseHelper) helper.helper) {
            try {
                SQLiteDatabase database = ((DatabaseHelper) helper.helper).getReadableDatabase();
                helper.db = database;
                // The order of this column array fixes the indexes 0 to 7 read from the cursor
                // below.
                cursor = database.query("users",
                        new String[]{"userid", "username", "userserver", "userpassword", "status", "useruuid",
                        "backupserver", "savepassword"}, null, null, null, null, null);
            } catch (SQLiteException e) {
                // On a query failure the database is closed and the error logged. The null cursor
                // then leaves the user list empty.
                SQLiteDatabase database = (SQLiteDatabase) helper.db;
                if (database != null && database.isOpen()) {
                    ((SQLiteDatabase) helper.db).close();
                }
                DeviceHelper.logException(e);
                cursor = null;
            }
        }

        // Check cursor
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SelectedItem user;

                // Get the user data
                int userId = cursor.getInt(0);
                String userName = cursor.getString(1);
                String userServer = cursor.getString(2);
                String userPassword = cursor.getString(3);
                String status = cursor.getString(4);
                String userUuid = cursor.getString(5);
                String backupServer = cursor.getString(6);
                // The flag is stored as an integer, and any nonzero value counts as true.
                boolean savePassword = cursor.getInt(7) != 0;

                // A row without a UUID gets a random one, which is written back with updateUser so
                // later loads read the same UUID.
                if (userUuid == null) {
                    // Generate a UUID
                    UUID uuid = UUID.randomUUID();

                    // Create a new user
                    user = new SelectedItem(userId, userName, userPassword, userServer, status, uuid, backupServer, savePassword);

                    // Save the new user
                    helper.updateUser(user);
                } else {
                    // Create the user
                    user = new SelectedItem(userId, userName, userPassword, userServer, status,
                                                 UUID.fromString(userUuid), backupServer, savePassword);
                }

                // Add the user to our list
                ((ArrayList) primary).add(user);
            } while (cursor.moveToNext());
        }

        // Close the cursor
        if (cursor != null) {
            // The cursor is closed before closeDatabase so that it is not left open against a
            // closed database.
            cursor.close();
        }

        // Close the database
        helper.closeDatabase();
    }

    /**
     * Inserts when the user's id is 0 and updates otherwise. It returns the stored id, or 0 on
     * failure. After an insert, the row is reloaded by its row id to obtain the assigned id; for
     * example, rowId 7 leads to loadUserById(7), and that record's id is returned. The in-memory
     * list in `primary` is not changed.
     */
    public int saveUser(SelectedItem user) {
        // Get the object store
        FleetDatabase helper = new FleetDatabase((Context) secondary);
        tertiary = helper;

        // 0 is an invalid ID
        int result = 0;
        // An id of 0 marks a user that has not been stored yet; findUserId also returns 0 when no
        // user matches.
        if (user.id == 0) {

            // Insert the new user
            long rowId = helper.insertUser(user);

            // Check for success
            if (rowId > 0) {

                // Get the user that was saved to the database
                SelectedItem saved = helper.loadUserById(rowId);

                // Save the resulting ID
                result = saved.id;
            }
        } else {
            // Update the user
            if (helper.updateUser(user)) {
                // Save the user ID
                result = user.id;
            }
        }
        // A result of 0 means the insert or update did not succeed.
        return result;
    }

    /**
     * Decodes segment after segment from `position`. Each segment's text goes through
     * CharTable.lookup, and the result is appended when it is not null. A single digit left over
     * at the end of a segment is carried as a string into the next segment, where it starts the
     * buffer. The object must hold the BitArray, DecodeState and StringBuilder that decodeSegment
     * casts its slots to.
     */
    public String decodeText(StringBuilder text, int position)
            throws FormatException, NotFoundException {
        String remaining = null;
        do {
            // Decode the next segment
            DecodedSegment segment = decodeSegment(position, remaining);

            // Parse the segment text
            String parsed = CharTable.lookup(segment.text);

            // Check reference
            if (parsed != null) {
                // Update the text
                text.append(parsed);
            }

            // Carry a pending value into the next segment
            remaining = segment.hasValue ? String.valueOf(segment.value) : null;

            // The loop ends only when a segment ends where it started, meaning no bits were
            // consumed; otherwise decoding resumes at the new index.
            if (position != segment.nextIndex) {
                position = segment.nextIndex;
            } else {
                // Nothing left to do
                return text.toString();
            }
        } while (true);
    }

    /**
     * Decodes one segment starting at `position`, seeded with `previous`. Each pass of the outer
     * loop runs the reader for the current mode: 2 is alphanumeric, 3 is extended, and any other
     * value is numeric. A pass either completes a segment or switches mode and returns false. The
     * result holds the final bit index, the buffered text and, when numeric decoding ended on a
     * lone digit, that digit as the value.
     */
    public DecodedSegment decodeSegment(int position, String previous) throws FormatException {
        // The buffer is reused across calls and cleared here. Segments get a copy through
        // toString, so clearing it does not change earlier results.
        StringBuilder decodeBuffer = (StringBuilder) tertiary;

        // Clear the buffer
        decodeBuffer.setLength(0);

        // Check for a previous value
        if (previous != null) {
            // Add the existing text to the buffer
            decodeBuffer.append(previous);
        }

        DecodeState decodeState = (DecodeState) secondary;
        BitArray bits = (BitArray) primary;

        // Set the offset
        decodeState.bitPos = position;

        int startPos;
        int endPos;
        boolean done;
        SegmentResult result;
        do {
            // Save the offset
            startPos = decodeState.bitPos;

            // Get the current mode
            int mode = decodeState.mode;

            // An alphanumeric code is either a 5-bit value from 5 to 15 or a 6-bit value from 16
            // to 62. Anything else is handled as a possible latch or finder pattern.
            if (mode == 2) { // Alphanumeric mode
                while (true) {
                    boolean isAlphanumeric = false;
                    int pos = decodeState.bitPos;

                    // Check the next value against the alphanumeric ranges
                    if (pos + 5 <= bits.getSize()) {
                        // Get 5 bits of raw data
                        int value = readBits(pos, 5, bits);

                        // If the 5-bit read falls outside 5 to 15, the same position is read again
                        // as 6 bits; codes of the two widths share their leading bits.
                        if (value >= 5 && value < 16) {
                            isAlphanumeric = true;
                        } else if (pos + 6 <= bits.getSize()) {
                            value = readBits(pos, 6, bits);
                            isAlphanumeric = value >= 16 && value < 63;
                        }
                    }

                    // Determine input type
                    if (!isAlphanumeric) {
                        // Three clear bits switch to numeric mode and consume those three bits.
                        int latchPos = decodeState.bitPos;

                        // Three zero bits switch to numeric mode
                        if ((latchPos + 3) <= bits.getSize()) {
                            // Define the end
                            int end = latchPos + 3;

                            // Find end of sequence
                            int index = latchPos;

                            for (; index < end; index++) {
                                if (bits.get(index)) {
                                    break;
                                }
                            }
                            // Check for end of the sequence
                            if (index >= end) {
                                decodeState.bitPos += 3;

                                // Set the mode
                                decodeState.mode = 1;

                                // Done
                                result = new SegmentResult(null, false);
                                break;
                            }
                        }

                        // Check for finder pattern
                        if (isFinderPattern(decodeState.bitPos)) {
                            // A finder pattern moves 5 bits ahead, clamped to the stream size, and
                            // switches to extended mode. If neither latch matches, the pass ends
                            // with no bits consumed, which stops the outer loop.
                            decodeState.bitPos = (decodeState.bitPos + 5 < bits.getSize()) ? (decodeState.bitPos + 5)
                                    : bits.getSize();

                            // Set the mode
                            decodeState.mode = 3;
                        }

                        // Done
                        result = new SegmentResult(null, false);
                        break;
                    }

                    // Get bit offset
                    int charPos = decodeState.bitPos;

                    // Get next raw 5 bits of data
                    int value = readBits(charPos, 5, bits);

                    // Determine character to use
                    DecodedChar decoded;

                    // Value 15 is '$', which closes the segment below without being added to the
                    // text. Values 5 to 14 map to char codes 48 to 57; for example, 7 + 43 = 50.
                    if (value == 15) {
                        decoded = new DecodedChar(charPos + 5, (char) '$');
                    } else if (value >= 5 && value < 15) {
                        decoded = new DecodedChar(charPos + 5, (char) (value + 43));
                    } else if ((value = readBits(charPos, 6, bits)) >= 32 && value < 58) {
                        // A 6-bit value from 32 to 57 maps to char codes 65 to 90; for example, 32
                        // + 33 = 65.
                        decoded = new DecodedChar(charPos + 6, (char) (value + 33));
                    } else { // Symbols
                        // The 6-bit values 58 to 62 map to fixed symbol codes. Any other value
                        // throws IllegalStateException, not the FormatException the method
                        // declares.
                        switch (value) {
                            case 58:
                                value = 42;
                                break;
                            case 59:
                                value = 44;
                                break;
                            case 60:
                                value = 45;
                                break;
                            case 61:
                                value = 46;
                                break;
                            case 62:
                                value = 47;
                                break;
                            default:
                                throw new IllegalStateException(
                                        "Decoding invalid alphanumeric value: " + value);
                        }

                        // Create symbol character
                        decoded = new DecodedChar(charPos + 6, (char) value);
                    }

                    // Update position
                    decodeState.bitPos = decoded.index;

                    // '$' ends the segment
                    if (decoded.ch == '$') {
                        // Save completed segment
                        DecodedSegment decodedSegment = new DecodedSegment(decodeState.bitPos,
                                decodeBuffer.toString());

                        // Done
                        result = new SegmentResult(decodedSegment, true);
                        break;
                    }

                    // Append the character
                    decodeBuffer.append(decoded.ch);
                }
                // `done` is true only after '$' has closed a segment. A latch leaves it false, so
                // the outer loop runs again in the new mode.
                done = result.done;
            } else if (mode == 3) { // Extended character mode
                while (true) {
                    boolean isExtendedChar = false;
                    int pos = decodeState.bitPos;

                    // Check the next value against the extended character ranges
                    if (pos + 5 <= bits.getSize()) {
                        // Get 5 bits of raw data
                        int value = readBits(pos, 5, bits);

                        // An extended code is a 5-bit value from 5 to 15, a 7-bit value from 64 to
                        // 115, or an 8-bit value from 232 to 252. Each wider read is tried only
                        // when the narrower one misses and enough bits remain.
                        if (value >= 5 && value < 16) {
                            isExtendedChar = true;
                        } else if (pos + 7 <= bits.getSize()) {
                            value = readBits(pos, 7, bits);
                            if (value >= 64 && value < 116) {
                                isExtendedChar = true;
                            } else if (pos + 8 <= bits.getSize()) {
                                value = readBits(pos, 8, bits);
                                isExtendedChar = value >= 232 && value < 253;
                            }
                        }
                    }

                    // Determine input type
                    if (!isExtendedChar) {
                        int latchPos = decodeState.bitPos;

                        // Three zero bits switch to numeric mode
                        if ((latchPos + 3) <= bits.getSize()) {
                            // Define the end
                            int end = latchPos + 3;

                            // Find end of sequence
                            int index = latchPos;

                            for (; index < end; index++) {
                                if (bits.get(index)) {
                                    break;
                                }
                            }
                            // Check for end of the sequence
                            if (index >= end) {
                                decodeState.bitPos += 3;
                                // Set the mode
                                decodeState.mode = 1;

                                // Done
                                result = new SegmentResult(null, false);
                                break;
                            }
                        }

                        // Check for finder pattern
                        if (isFinderPattern(decodeState.bitPos)) {
                            // The finder pattern here skips 5 bits, clamped to the size, and
                            // switches back to alphanumeric mode.
                            decodeState.bitPos = (decodeState.bitPos + 5 < bits.getSize()) ? (decodeState.bitPos + 5)
                                    : bits.getSize();
                            
                            // Set the mode
                            decodeState.mode = 2;
                        }

                        // Done
                        result = new SegmentResult(null, false);
                        break;
                    }

                    // Get bit offset
                    int charPos = decodeState.bitPos;

                    // Get next raw 5 bits of data
                    int value = readBits(charPos, 5, bits);

                    // Determine character to use
                    DecodedChar decoded;

                    // The 5-bit codes decode the same way as in alphanumeric mode: 15 is '$' and 5
                    // to 14 are char codes 48 to 57.
                    if (value == 15) {
                        decoded = new DecodedChar(charPos + 5, (char) '$');

                    } else if (value >= 5 && value < 15) {
                        decoded = new DecodedChar(charPos + 5, (char) (value + 43));

                    } else if ((value = readBits(charPos, 7, bits)) >= 64 && value < 90) {
                        // A 7-bit value from 64 to 89 becomes char codes 65 to 90; for example, 64
                        // + 1 = 65.
                        decoded = new DecodedChar(charPos + 7, (char) (value + 1));

                    } else if (value >= 90 && value < 116) {
                        // A 7-bit value from 90 to 115 becomes char codes 97 to 122; for example,
                        // 90 + 7 = 97.
                        decoded = new DecodedChar(charPos + 7, (char) (value + 7));

                    } else { // Symbols
                        // The 8-bit values 232 to 252 map one-to-one to fixed symbol codes. Any
                        // other value is reported as a FormatException.
                        switch ((value = readBits(charPos, 8, bits))) {
                            case 232:
                                value = 33;
                                break;
                            case 233:
                                value = 34;
                                break;
                            case 234:
                                value = 37;
                                break;
                            case 235:
                                value = 38;
                                break;
                            case 236:
                                value = 39;
                                break;
                            case 237:
                                value = 40;
                                break;
                            case 238:
                                value = 41;
                                break;
                            case 239:
                                value = 42;
                                break;
                            case 240:
                                value = 43;
                                break;
                            case 241:
                                value = 44;
                                break;
                            case 242:
                                value = 45;
                                break;
                            case 243:
                                value = 46;
                                break;
                            case 244:
                                value = 47;
                                break;
                            case 245:
                                value = 58;
                                break;
                            case 246:
                                value = 59;
                                break;
                            case 247:
                                value = 60;
                                break;
                            case 248:
                                value = 61;
                                break;
                            case 249:
                                value = 62;
                                break;
                            case 250:
                                value = 63;
                                break;
                            case 251:
                                value = 95;
                                break;
                            case 252:
                                value = 32;
                                break;
                            default:
                                throw FormatException.getFormatInstance();
                        }

                        // Create symbol character
                        decoded = new DecodedChar(charPos + 8, (char) value);
                    }

                    // Update position
                    decodeState.bitPos = decoded.index;

                    // '$' ends the segment
                    if (decoded.ch == '$') {
                        // Save completed segment
                        DecodedSegment decodedSegment = new DecodedSegment(decodeState.bitPos,
                                decodeBuffer.toString());
                        
                        // Done
                        result = new SegmentResult(decodedSegment, true);
                        break;
                    }

                    // Append the character
                    decodeBuffer.append(decoded.ch);
                }
                done = result.done;
            } else { // Numeric mode
                // Each pass of this block reads at most one digit pair and then leaves through the
                // break at the end, unless `continue` asks for the next pair.
                while (true) {
                    boolean isNumeric;
                    int pos = decodeState.bitPos;

                    // Check whether numeric data follows
                    if (pos + 7 <= bits.getSize()) {
                        // With 7 or more bits left, data counts as numeric when any of the next 4
                        // bits is set. With fewer bits left, it counts as numeric whenever at
                        // least 4 bits remain.
                        isNumeric = false;
                        for (int i = pos; i < pos + 3; i++) {
                            if (bits.get(i)) {
                                isNumeric = true;
                                break;
                            }
                        }
                        if (!isNumeric) {
                            isNumeric = bits.get(pos + 3);
                        }
                    } else {
                        isNumeric = pos + 4 <= bits.getSize();
                    }

                    if (isNumeric) {
                        // Get bit offset
                        int digitPos = decodeState.bitPos;
                        int end = digitPos + 7;
                        DigitPair pair;

                        // Get the digit pair
                        if (end > bits.getSize()) {
                            // The short tail holds a 4-bit value. 0 yields no digits; any other
                            // value yields one digit, value - 1. Either way the position jumps to
                            // the end of the stream.
                            int value = readBits(digitPos, 4, bits);

                            if (value == 0) {
                                pair = new DigitPair(bits.getSize(), 10, 10);
                            } else {
                                pair = new DigitPair(bits.getSize(), value - 1, 10);
                            }
                        } else {
                            // Seven bits minus 8 split into two base-11 digits, where 10 means no
                            // digit. Example: raw 45 gives 37, which splits into 37 / 11 = 3 and
                            // 37 % 11 = 4.
                            int value = readBits(digitPos, 7, bits) - 8;
                            pair = new DigitPair(end, value / 11, value % 11);
                        }

                        // Update position
                        decodeState.bitPos = pair.nextIndex;

                        // A first digit of 10 ends the segment
                        if (pair.first == 10) {
                            DecodedSegment decodedSegment;
                            // When the first digit is empty, the segment ends. A real second digit
                            // is then kept as the segment's value rather than as text, and
                            // decodeText carries it into the next segment.
                            if (pair.second == 10) {
                                decodedSegment = new DecodedSegment(pair.nextIndex,
                                        decodeBuffer.toString());
                            } else {
                                decodedSegment = new DecodedSegment(pair.nextIndex,
                                        pair.second, decodeBuffer.toString());
                            }
                            // Done
                            result = new SegmentResult(decodedSegment, true);
                        } else {
                            // Both digits present means the loop continues with the next pair. An
                            // empty second digit ends the segment after the first digit.
                            decodeBuffer.append(pair.first);
                            if (pair.second != 10) {
                                decodeBuffer.append(pair.second);
                                continue;
                            }
                            // Save completed segment
                            DecodedSegment decodedSegment = new DecodedSegment(decodeState.bitPos,
                                    decodeBuffer.toString());

                            // Done
                            result = new SegmentResult(decodedSegment, true);
                        }
                    } else {
                        // Up to four zero bits switch to alphanumeric mode
                        int latchPos = decodeState.bitPos;
                        // Up to four clear bits, fewer if the stream ends sooner, switch to
                        // alphanumeric mode and advance by 4. If a set bit is found, nothing is
                        // consumed, and the outer loop stops because the position did not move.
                        if ((latchPos + 1) <= bits.getSize()) {
                            boolean latch = true;
                            for (int i = 0; i < 4 && i + latchPos < bits.getSize(); i++) {
                                if (bits.get(i + latchPos)) {
                                    latch = false;
                                    break;
                                }
                            }
                            if (latch) {
                                decodeState.mode = 2;
                                decodeState.bitPos += 4;
                            }
                        }
                        // Done
                        result = new SegmentResult(null, false);
                    }
                    break;
                }
                done = result.done;
            }

            // The outer loop repeats only while no segment is done and this pass moved the
            // position. A pass that neither completes a segment nor consumes bits ends decoding.
            endPos = decodeState.bitPos;

            // Check for completion and change
        } while ((startPos != endPos || done) && !done);

        // The text always comes from the shared buffer. A carried value survives only when the
        // last pass produced a segment that has one.
        DecodedSegment segment = (DecodedSegment) result.segment;
        if (segment != null && segment.hasValue) {
            return new DecodedSegment(endPos, segment.value, decodeBuffer.toString());
        }
        return new DecodedSegment(endPos, decodeBuffer.toString());
    }

    /**
     * Returns the id of the first loaded user whose server and name both match, ignoring case.
     * Users with a null server are skipped, and 0 is returned when nothing matches.
     */
    public int findUserId(String server, String name) {
        // Search for the same user ID
        for (SelectedItem user : (ArrayList<SelectedItem>) primary) {
            // Verify the user matches
            if (user.server != null && user.server.equalsIgnoreCase(server) && user.name.equalsIgnoreCase(name)) {
                return user.id;
            }
        }
        return 0;
    }

    /**
     * Checks up to five bits at `position` for a clear-clear-set-clear-clear pattern. Bits past
     * the end of the stream are not checked, so near the end only the bits that exist must match;
     * for example, at size - 3 only three bits are checked. A start position past the size returns
     * false.
     */
    public boolean isFinderPattern(int position) {
        BitArray bits = (BitArray) primary;
        if (position + 1 > bits.getSize()) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            int index = i + position;
            if (index >= bits.getSize()) break;

            if (i == 2) {
                if (!bits.get(position + 2)) {
                    return false;
                }
            } else if (bits.get(index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads one module from the matrix in `primary` and marks it in the matrix in `secondary`.
     * BitMatrix takes (x, y), hence (column, row). A negative row wraps by numRows and shifts the
     * column by 4 - ((numRows + 4) & 7), since `+` binds tighter than `&`. Example: numRows 12 and
     * row -1 give row 11 and column + 4.
     */
    public boolean getMatrixBit(int row, int column, int numRows, int numColumns) {
        // Wrap negative positions around the matrix
        if (row < 0) {
            row += numRows;
            column += 4 - (numRows + 4 & 7);
        }
        if (column < 0) {
            column += numColumns;
            row += 4 - (numColumns + 4 & 7);
        }

        // Mark the position as read
        ((BitMatrix) secondary).set(column, row);

        // Return the bit value
        return ((BitMatrix) primary).get(column, row);
    }

    /**
     * Builds one byte from eight modules arranged in an L shape: two from row - 2, three from row
     * - 1 and three from the current row. The first module read becomes bit 7 and the last becomes
     * bit 0. The first shift acts on 0 and has no effect. Every read also marks its module through
     * getMatrixBit.
     */
    public int readModuleBits(int row, int column, int numRows,
            int numColumns) {
        // Collect eight module bits, most significant first
        int value = 0;

        // Shift bit to the left
        value <<= 1;

        if (getMatrixBit(row - 2, column - 2, numRows, numColumns)) {
            // Or in binary 1
            value |= 1;
        }

        // Shift bit to the left
        value <<= 1;

        if (getMatrixBit(row - 2, column - 1, numRows, numColumns)) {
            // Or in binary 1
            value |= 1;
        }

        // Shift bit to the left
        value <<= 1;

        if (getMatrixBit(row - 1, column - 2, numRows, numColumns)) {
            // Or in binary 1
            value |= 1;
        }

        // Shift bit to the left
        value <<= 1;

        if (getMatrixBit(row - 1, column - 1, numRows, numColumns)) {
            // Or in binary 1
            value |= 1;
        }

        // Shift bit to the left
        value <<= 1;

        if (getMatrixBit(row - 1, column, numRows, numColumns)) {
            // Or in binary 1
            value |= 1;
        }

        // Shift bit to the left
        value <<= 1;

        if (getMatrixBit(row, column - 2, numRows, numColumns)) {
            // Or in binary 1
            value |= 1;
        }

        // Shift bit to the left
        value <<= 1;

        if (getMatrixBit(row, column - 1, numRows, numColumns)) {
            // Or in binary 1
            value |= 1;
        }

        // Shift bit to the left
        value <<= 1;

        if (getMatrixBit(row, column, numRows, numColumns)) {
            // Or in binary 1
            value |= 1;
        }
        return value;
    }

    /**
     * Logs whether the shared state reports status 2 as busy. When the state's busy flag is clear,
     * it then acts: status 2 cancels any pending message 6 and sets active mode 3, while any other
     * mode than 1 reschedules message 6. Finally it logs the current mode. State is read from
     * `instance`, but the handler comes from this object's `tertiary`, which must be a
     * BridgeHandler.
     */
    public void logStatus() {
        PocBridgeManager current = instance;
        if (current == null || (BridgeState) current.secondary == null) {
            return;
        }

        StringBuilder message = new StringBuilder("isPocMaster=true isDmrBusy=");
        isSpecialModel();
        PocBridgeManager manager = instance;
        BridgeState state;
        boolean dmrBusy = manager != null && (state = (BridgeState) manager.secondary) != null
                && state.status == 2;
        message.append(dmrBusy).append(" isPocBusy=false");
        Log.i("PocBridgeManager", message.toString());

        manager = instance;
        if (manager == null ? true : !((BridgeState) manager.secondary).busy) {
            isSpecialModel();
            manager = instance;
            boolean statusBusy = false;
            if (manager != null) {
                state = (BridgeState) manager.secondary;
                if (state != null && state.status == 2) {
                    statusBusy = true;
                }
            }

            // The status is read again here rather than reusing `dmrBusy`, so the branch follows
            // the state as it stands at this point.
            if (statusBusy) {
                ((BridgeHandler) tertiary).removeMessages(6);
                setActiveMode(3);
            } else {
                manager = instance;
                int mode;
                if (manager != null && (state = (BridgeState) manager.secondary) != null) {
                    mode = state.mode;
                } else {
                    mode = 1;
                }
                if (mode != 1) {
                    Handler handler = (BridgeHandler) tertiary;
                    if (handler != null) {
                        // Removing before sending keeps at most one message 6 pending, and each
                        // call restarts the 4000 ms delay.
                        handler.removeMessages(6);
                        handler.sendEmptyMessageDelayed(6, 4000L);
                    }
                }
            }
        }
        manager = instance;
        int activeStatus = 1;
        if (manager != null) {
            state = (BridgeState) manager.secondary;
            if (state != null) {
                activeStatus = state.mode;
            }
        }
        Log.i("PocBridgeManager", "当前活跃状态，activeStatus: " + ProtocolCodes.activeStateName(activeStatus));
    }

    /**
     * Kind 4 stores the audio service in `primary`. Any other kind stores an empty user list,
     * which loadUsers, saveUser and findUserId use. The Context goes into `secondary` in both
     * cases, and `tertiary` stays null until a database call sets it.
     */
    public PocBridgeManager(Context context, int kind) {
        switch (kind) {
            case 4:
                secondary = context;
                primary = (AudioManager) context.getSystemService("audio");
                return;
            default:
                primary = new ArrayList<>();
                secondary = context;
                return;
        }
    }

    /**
     * Leaves every slot null. The decoder, matrix and bridge methods cast the slots, so they must
     * be assigned before those methods are called.
     */
    public PocBridgeManager() {}

}
