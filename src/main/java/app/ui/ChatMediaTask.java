/*
 * Updates the open chat for a received message in one of two modes. Mode 0 appends the message to
 * the list adapter and scrolls to it, but only when the layout is visible and the message belongs
 * to the conversation now shown. Any other mode moves the file at the message's tempPath to a
 * lasting media path. It reads the event type under the helper's lock, maps it to a storage
 * folder, picks a name that does not overwrite an existing file, and renames the file. It then
 * stores the path in the database and rebinds the matching visible row. Both modes touch views and
 * adapters, so they run on the UI thread.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.bridavel.ChatLayout;
import com.bridavel.R;
import com.bridavel.views.ChatList;
import com.bridavel.views.MediaDownloadButton;

import app.protocol.ChatMessageRecord;
import app.storage.AppStorage;
import app.ui2.ChatEntry;
import app.ui2.ChatItemTag;
import device.hardware.DeviceHelper;

import java.io.File;
import java.util.UUID;

public final class ChatMediaTask implements Runnable {
    /**
     * 0 appends the message to the list; every other value stores its media file.
     */
    public final int mode;
    public final ChatLayout layout;
    public final ChatMessageRecord message;

    public ChatMediaTask(ChatLayout layout, ChatMessageRecord message, int mode) {
        super();
        this.mode = mode;
        this.layout = layout;
        this.message = message;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                // 0 is View.VISIBLE; while the layout is hidden or gone the message is not added
                // to the list by this task.
                if(this.layout.getVisibility() != 0) {
                    return;
                }

                // targetType 0 is matched by sender against chatUserId and 1 by group against
                // chatGroupId; any other value adds nothing.
                if(this.message.targetType == 0) {
                    if(this.layout.chatUserId != null && this.layout.chatUserId.equals(this.message.senderId)) {
                        // The entry gets the temp path only when the message has an attachment;
                        // otherwise the path is empty.
                        String path = this.message.getAttachment() != null
                                ? this.message.tempPath : "";
                        ChatEntry entry = new ChatEntry(this.message.id.toString(), this.message.senderName, this.message.time, this.message.status, this.message.content, 7, this.message.senderId.toString(), path, false);
                        this.layout.adapter.addRecord(entry);
                        // Selecting the last position scrolls the list to the newly added entry.
                        this.layout.chatList.setSelection(this.layout.adapter.getCount() - 1);
                        this.layout.updated = true;
                    }
                }
                else if(this.message.targetType == 1) {
                    if(this.layout.chatGroupId != null && this.layout.chatGroupId.equals(this.message.groupId)) {
                        String path = this.message.getAttachment() != null
                                ? this.message.tempPath : "";
                        ChatEntry entry = new ChatEntry(this.message.id.toString(), this.message.senderName, this.message.time, this.message.status, this.message.content, 7, this.message.senderId.toString(), path, false);
                        this.layout.adapter.addRecord(entry);
                        this.layout.chatList.setSelection(this.layout.adapter.getCount() - 1);
                        this.layout.updated = true;
                    }
                }
                return;
            }
            default: {
                FleetDatabase database = this.layout.database;
                UUID eventId = this.message.id;
                int eventType;
                // Same lock as ChatClickListener, since both replace and close the shared
                // database.db.
                synchronized(((DatabaseHelper)(database.helper))) {
                    Cursor cursor = null;
                    try {
                        database.db = ((DatabaseHelper)(database.helper)).getReadableDatabase();
                        cursor = ((SQLiteDatabase)(database.db)).query("events", new String[]{"etype"}, "euuid=?", new String[]{eventId.toString()}, null, null, null);
                        // A missing row gives event type 0, which later maps to folder 0.
                        eventType = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("etype")) : 0;
                        // Cursor and database are closed inside the try; on an exception each is
                        // closed if still open and the type falls back to 0.
                        cursor.close();
                        ((SQLiteDatabase)(database.db)).close();
                    }
                    catch(SQLiteException exception) {
                        if(cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }

                        SQLiteDatabase db = (SQLiteDatabase)(database.db);
                        if(db != null && db.isOpen()) {
                            ((SQLiteDatabase)(database.db)).close();
                        }

                        DeviceHelper.logException(exception);
                        eventType = 0;
                    }
                }

                // Map the event type to the media folder type
                int folderType;
                // Example: type 12 maps to folder 3, the same folder ChatClickListener uses for
                // camera photos; type 13 maps to 5; an unknown type such as 0 maps to folder 0.
                switch(eventType) {
                    case 12: {
                        folderType = 3;
                        break;
                    }
                    case 13: {
                        folderType = 5;
                        break;
                    }
                    case 14: {
                        folderType = 4;
                        break;
                    }
                    case 15: {
                        folderType = 6;
                        break;
                    }
                    default: {
                        folderType = 0;
                        break;
                    }
                }

                UUID messageId = this.message.id;
                String fileName = this.message.fileName;
                if(fileName != null) {
                    // Only the last path segment is kept, so "a/b/c.jpg" becomes "c.jpg"; "." or
                    // ".." becomes empty and falls back to the message id.
                    fileName = new File(fileName).getName();
                    if(fileName.equals(".") || fileName.equals("..")) {
                        fileName = "";
                    }
                }
                String path = "";
                try {
                    if(fileName != null && !fileName.equals("")) {
                        String candidate = AppStorage.getFolder(folderType) + fileName;
                        if(new File(candidate).isFile()) {
                            // Find a free "name(n).ext" next to the existing file
                            String extension = fileName.lastIndexOf(".") == -1 ? null : fileName.substring(fileName.lastIndexOf(".") + 1);
                            // Example: if "photo.jpg" exists, "photo(1).jpg" is tried, then
                            // "photo(2).jpg", until one is free. "notes" becomes "notes(1)", and
                            // "a.tar.gz" becomes "a.tar(1).gz" because only the last dot splits
                            // off the extension.
                            int index = 1;
                            while(true) {
                                String numbered = AppStorage.getFolder(folderType)
                                        + (fileName.lastIndexOf(".") == -1 ? fileName : fileName.substring(0, fileName.lastIndexOf(".")))
                                        + "(" + index + ")" + (extension == null ? "" : "." + extension);
                                if(!new File(numbered).isFile()) {
                                    path = numbered;
                                    break;
                                }
                                ++index;
                            }
                        }
                        else {
                            path = candidate;
                        }
                    }
                    else {
                        // With no usable name the file is named after the message UUID, with no
                        // extension.
                        path = AppStorage.getFolder(folderType) + messageId.toString();
                    }
                }
                catch(Exception exception) {
                    // Any exception is logged and leaves path empty.
                    Log.i("q", exception.getMessage());
                }

                // The temp file is moved to the chosen path, and that path is then recorded for
                // the message id.
                new File(this.message.tempPath).renameTo(new File(path));
                this.layout.database.setDataPath(this.message.id, path);
                ChatList chatList = this.layout.chatList;
                if(chatList != null) {
                    String idText = this.message.id.toString();
                    ChatEntry entry = null;
                    // Scans from the newest entry backwards and sets the path on the first entry
                    // whose id matches.
                    for(int i = chatList.getAdapter().getCount() - 1; i >= 0; --i) {
                        entry = (ChatEntry)chatList.getAdapter().getItem(i);
                        if(entry.id.equals(idText)) {
                            entry.path = path;
                            break;
                        }
                    }

                    if(entry == null) {
                        return;
                    }

                    // Only rows now on screen are searched; each row's tag carries its event id,
                    // and the matching row's action and download buttons are rebound with the
                    // entry's new path.
                    for(int i = chatList.getChildCount() - 1; i >= 0; --i) {
                        View child = chatList.getChildAt(i);
                        if(child != null && ((ChatItemTag)child.getTag()).eventId.equals(idText)) {
                            MediaDownloadButton button = (MediaDownloadButton)child.findViewById(R.id.download);
                            ChatList.bindMedia(entry, (ImageButton)child.findViewById(R.id.action_button), button);
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
}
