/*
 * Handles clicks for several buttons of the chat layout, using the mode fixed at construction to
 * choose the action. Mode 0 sends the typed text as a new message and clears the input. Mode 1
 * reads one events row in estate 7 for the local user and this instance, then opens that group
 * chat or direct chat. Modes 2 and 3 hide the soft keyboard, then either pick a file or start the
 * camera into a new JPEG file. Any other mode hides the chat layout.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridavel.ChatLayout;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.views.TabBottomButton;

import app.storage.AppStorage;
import device.hardware.DeviceHelper;

import java.io.File;
import java.util.UUID;

public final class ChatClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick: 0 sends, 1 opens the pending chat, 2 picks a file, 3 takes a
     * photo, and every other value closes the chat.
     */
    public final int mode;
    public final ChatLayout layout;

    public ChatClickListener(ChatLayout layout, int mode) {
        super();
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0: {
                String text = this.layout.messageInput.getText().toString();
                // Only an exactly empty input is skipped; text of spaces alone is not empty and is
                // sent.
                if(!text.equals("")) {
                    UUID uuid = UUID.randomUUID();
                    // Each send gets a fresh random UUID, and the input is cleared only after
                    // sendMessage returns.
                    this.layout.sendMessage(uuid, text, "", "", 1);
                    this.layout.messageInput.setText("");
                }
                return;
            }
        	case 1: {
                FleetDatabase database = this.layout.database;
                Cursor cursor = null;
                // Without a local user id no query runs, so the cursor stays null and the click
                // has no further effect.
                if(BridaVelSystem.localUserId != null) {
                    // The helper's monitor is held while database.db is replaced and queried, the
                    // same lock ChatMediaTask takes around its own access to this shared field.
                    synchronized ((DatabaseHelper) database.helper) {
                        try {
                            database.db = ((DatabaseHelper) database.helper).getReadableDatabase();
                            // The query matches rows in estate 7 whose user and instance ids equal
                            // the current ones through LIKE, and keeps at most one row.
                            String query = "select userid, groupid, deviceid from events where " + " estate=" + 7;
                            query = query + " and thisuserid like \"" + BridaVelSystem.localUserId.toString() + "\"";
                            String instanceId = BridaVelSystem.instance.instanceId.toString();
                            query = query + " and instanceid like \"" + instanceId + "\"";
                            query = query + " limit 1";
                            cursor = ((SQLiteDatabase) database.db).rawQuery(query, null);
                        } catch (SQLiteException exception) {
                            // On a query failure the database is closed if open and the cursor is
                            // left null, so no chat opens and no refresh happens.
                            if ((database.db != null) && ((SQLiteDatabase) database.db).isOpen())
                                ((SQLiteDatabase) database.db).close();

                            DeviceHelper.logException(exception);
                            cursor = null;
                        }
                    }
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String deviceId = cursor.getString(cursor.getColumnIndex("deviceid"));
                        String userId = cursor.getString(cursor.getColumnIndex("userid"));
                        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
                        // A non-empty group id opens the group chat with null device and user; a
                        // null or empty one opens a direct chat by device and user id.
                        if (groupId != null && !groupId.equals(""))
                            this.layout.openChat(null, null, groupId);
                        else
                            this.layout.openChat(deviceId, userId, null);
                    }

                    // This cleanup also runs when the query found no row, so the layout refreshes
                    // even though no chat was opened.
                    cursor.close();
                    this.layout.database.closeDatabase();
                    this.layout.refresh();
                }
                return;
            }
            case 2: {
                // The keyboard is hidden before the file picker opens.
                InputMethodManager inputManager = (InputMethodManager)DeviceHelper.mainActivity.getSystemService("input_method");
                inputManager.hideSoftInputFromWindow(this.layout.getWindowToken(), 0);
                this.layout.pickFile();
                return;
            }
            case 3: {
                InputMethodManager inputManager = (InputMethodManager)DeviceHelper.mainActivity.getSystemService("input_method");
                inputManager.hideSoftInputFromWindow(this.layout.getWindowToken(), 0);
                // The photo goes to storage folder 3 under a random UUID with a .jpg suffix.
                String imagePath = AppStorage.getFolder(3) + UUID.randomUUID().toString() + ".jpg";
                File imageFile = new File(imagePath);
                try {
                    // An empty file is created before the camera starts; if that throws, a toast
                    // is shown and the camera is not launched.
                    imageFile.createNewFile();
                }
                catch(Exception exception) {
                    DeviceHelper.showStyledToast(DeviceHelper.mainActivity, "Failed to create image file.", 0);

                    return;
                }

                Uri uri;
                // At target SDK 30 or later the camera writes to a new MediaStore image entry
                // under Pictures/<app name> named after the file, rather than to imagePath itself;
                // below 30 it gets a file URI for imagePath.
                if(DeviceHelper.getTargetSdkVersion() >= 30) {
                    ContentResolver resolver = DeviceHelper.broadcastContext.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("_display_name", imageFile.getName());
                    values.put("mime_type", "image/jpeg");
                    values.put("relative_path", (Environment.DIRECTORY_PICTURES + "/" + DeviceHelper.broadcastContext.getString(R.string.app_name)));
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                else {
                    uri = Uri.fromFile(imageFile);
                }

                // Both the URI and the path are kept in AppStorage so the handling of the capture
                // result can reach the picture on either SDK path.
                AppStorage.captureUri = uri;
                AppStorage.capturePath = imagePath;
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // "output" is the MediaStore.EXTRA_OUTPUT key that tells the camera where to
                // write; request code 11 marks the result that returns to the main activity.
                intent.putExtra("output", uri);
                intent.putExtra("android.intent.extra.quickCapture", true);
                DeviceHelper.mainActivity.startActivityForResult(intent, 11);
                return;
            }
            default: {
                // Closing hides the layout, expands the chat tab button unless isOtherDevice is
                // true, cancels the layout's timer and hides the keyboard.
                this.layout.setVisibility(View.GONE);
                if(!DeviceHelper.isOtherDevice()) {
                	((TabBottomButton) ((Activity) this.layout.getContext()).findViewById(R.id.chat)).expand();
                }
                
                this.layout.timer.cancel();
                ((InputMethodManager)DeviceHelper.mainActivity.getSystemService("input_method")).hideSoftInputFromWindow(this.layout.getWindowToken(), 0);
            }
        }
    }
}
