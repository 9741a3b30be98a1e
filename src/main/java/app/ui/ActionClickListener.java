/*
 * Dispatches a view click to one of many UI actions, picked by the integer `action` fixed at
 * construction, with `target` as the object that action works on, cast to the type it expects.
 * Many cases close, hide or dismiss a screen or dialog. Case 10 opens the file attached to a chat
 * event, publishing it through MediaStore first when the target SDK is R or later. The default
 * case handles a pick in an ActionMenuDialog: it resolves the anchor WorkflowView into a user,
 * contact or group and then runs the chosen menu action. State is shared through static fields of
 * BridaVelSystem, DeviceHelper, MainActivity and AppSettings, not through this object.
 */
package app.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bridavel.AudioLayout;
import com.bridavel.ChatLayout;
import com.bridavel.DebugActivity;
import com.bridavel.EventsActivity;
import com.bridavel.BridaVelSystem;
import com.bridavel.ImageActivity;
import com.bridavel.LoginActivity;
import com.bridavel.MainActivity;
import com.bridavel.MapsActivity;
import com.bridavel.PTTLayout;
import com.bridavel.R;
import com.bridavel.SIPContacts;
import com.bridavel.TakePhoto;
import com.bridavel.Tools.AutoUpdateActivity;
import com.bridavel.settings.FileDialog;
import com.bridavel.views.SIPContact;
import com.bridavel.views.TabBottomButton;

import device.hardware.DeviceHelper;
import app.welsafen.ClientSession;
import app.welsafen.ContactInfo;
import app.welsafen.NamedItem;
import app.welsafen.TourRecord;
import app.welsafen.UserStatus;
import app.fleet.call.PendingCall;
import app.messaging.SendMessageRequest;
import app.protocol.ChannelMessage;
import app.protocol.SetStatusMessage;
import app.settings.AppSettings;
import app.settings.UserPickerDialog;
import app.settings.UserPickerHost;
import app.ui2.ActionMenuDialog;
import app.ui2.AudioDownloadDialog;
import app.ui2.ChatDialog;
import app.ui2.ChatItemTag;
import app.ui2.DialogCancelListener;
import app.ui2.EventAdapter;
import app.ui2.ItemHolder;
import app.ui2.ItemSelector;
import app.ui2.WorkflowView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

/**
 * One listener class serves many buttons, so the pairing of `action` and `target` decides
 * behaviour; a target of the wrong type for its action fails with ClassCastException at the cast.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; values 0 to 13 have their own cases and any other
     * value is handled as an ActionMenuDialog item pick.
     */
    public final int action;
    /**
     * Held as a plain Object and cast on each click, so the caller must pass the type that matches
     * `action`.
     */
    public final Object target;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // The view `v` is only read in case 13 and the default case, where its tag must be an
        // Integer.
        switch (action) {
            case 0:
                AudioLayout audioLayout = (AudioLayout) target;
                DeviceHelper.setScreenOrientation(DeviceHelper.mainActivity, false);
                audioLayout.setVisibility(View.GONE);
                ((TabBottomButton) ((Activity) audioLayout.getContext()).findViewById(R.id.call_button)).expand();

                break;
            case 1:
                ((DebugActivity) target).finish();

                break;
            case 2:
                // SendMessageRequest takes a list, so the single chat message is wrapped in a
                // one-element list.
                final ArrayList<ChatMessage> chat = new ArrayList<ChatMessage>();
                ImageActivity imageActivity = (ImageActivity) target;
                // With no input field, `text` keeps whatever value the activity already held, and
                // that value is sent.
                if (imageActivity.inputField != null) {
                    imageActivity.text = imageActivity.inputField.getText().toString();
                }

                chat.add(new ChatMessage(imageActivity.name, imageActivity.text, 1));

                SendMessageRequest req = new SendMessageRequest(chat);
                // The request goes out through the event bus with BridaVelSystem.instance as the
                // source; this listener does not wait for a result before closing the activity.
                BridaVelSystem.eventBus.dispatchEvent(BridaVelSystem.instance, req);
                InputMethodManager imm = (InputMethodManager) DeviceHelper.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden through the input field's window token, so when
                // there is no field nothing is hidden.
                if (imageActivity.inputField != null) {
                    imm.hideSoftInputFromWindow(imageActivity.inputField.getWindowToken(), 0);
                }
                imageActivity.finish();

                break;
            case 3:
                MapsActivity mapsActivity = (MapsActivity) target;
                // With no remote map object, neither the map nor BridaVelSystem.mapOverlays is
                // cleared.
                if (mapsActivity.remote != null) {
                    // transaction 14 on the map delegate clears the map
                    try {
                        d0.a_2 mapDelegate = (h0.e_2) mapsActivity.remote.db;
                        mapDelegate.d(mapDelegate.c(), 14);
                    } catch (RemoteException ex) {
                        // A RemoteException is rethrown wrapped in V.b_2, so the overlay list is
                        // left as it was when the remote call fails.
                        throw new V.b_2(ex);
                    }
                    // Clearing happens only after the remote call returns, keeping the local
                    // overlay list in step with the map.
                    BridaVelSystem.mapOverlays.clear();
                }

                break;
            case 4:
                SIPContacts contacts = (SIPContacts) target;

                contacts.setVisibility(View.GONE);

                break;
            case 5:
                TakePhoto takePhoto = (TakePhoto) target;
                // The capturing flag stops a second takePicture request while one is pending; it
                // is set to false right after the request, so later clicks do nothing until other
                // code sets it true again.
                if (takePhoto.capturing) {
                    takePhoto.shutterButton.setImageResource(R.drawable.ic_menu_play_clip);
                    // Only the shutter and JPEG callbacks are passed; the raw-image callback is
                    // null.
                    takePhoto.camera.takePicture(takePhoto.shutterCallback, null, takePhoto.jpegCallback);
                    takePhoto.capturing = false;
                }

                break;
            case 6:
                ((StartupDialogFragment) target).dismiss();

                break;
            case 7:
                AutoUpdateActivity updateActivity = (AutoUpdateActivity) target;

                // The cancel flag is set on the live session, if there is one, before the activity
                // closes.
                if (BridaVelSystem.session != null) {
                    BridaVelSystem.session.transferCancelled = true;
                }

                // setResult comes before finish so the result reaches the caller; it is RESULT_OK
                // only when the update succeeded.
                updateActivity.setResult(updateActivity.succeeded ? Activity.RESULT_OK : Activity.RESULT_CANCELED, updateActivity.getIntent());

                DeviceHelper.active = false;
                ((AutoUpdateActivity) target).finish();
                // The session is reset and notifications cleared after the update screen finishes,
                // then the login screen starts in a new task.
                BridaVelSystem.resetSession();
                NotificationHelper2.cancelAll();
                Intent intent = new Intent((AutoUpdateActivity) target, LoginActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((AutoUpdateActivity) target).startActivity(intent);

                break;
            case 8:
                Activity activity2 = (FileDialog) target;
                activity2.setResult(Activity.RESULT_CANCELED, activity2.getIntent());

                activity2.finish();

                break;
            case 9:
                UserPickerDialog dialog = new UserPickerDialog();
                Bundle args = new Bundle();
                args.putInt("user_position", -1);
                dialog.setArguments(args);
                dialog.setShowsDialog(true);

                UserPickerHost host = (UserPickerHost) target;
                // The picker dialog is shown through the host's activity fragment manager under
                // the tag "dialog".
                dialog.show(host.getActivity().getFragmentManager(), "dialog");

                break;
            case 10:
                // opens the file attached to the tagged event
                ChatItemTag tag = (ChatItemTag) target;

                String eventId = tag.eventId;
                // A tag without an event id opens nothing.
                if (eventId == null) {
                    break;
                }

                // path keeps this starting value when no event row matches or when the query
                // throws.
                String path = "";
                FleetDatabase eventDatabase = BridaVelSystem.database;
                // Locking on the shared helper keeps other users of it from opening or closing the
                // shared db field in the middle of this query.
                synchronized ((DatabaseHelper) eventDatabase.helper) {
                    Cursor eventCursor = null;
                    try {
                        SQLiteDatabase readableDatabase = ((DatabaseHelper) eventDatabase.helper).getReadableDatabase();
                        // The readable database is stored in eventDatabase.db so the catch block
                        // can close it if the query fails.
                        eventDatabase.db = readableDatabase;
                        // Reads the datapath column of rows whose euuid equals the event id; only
                        // the first row is used.
                        eventCursor = readableDatabase.query("events", new String[]{"datapath"}, "euuid=?",
                                new String[]{eventId}, null, null, null);
                        if (eventCursor.moveToFirst()) {
                            path = eventCursor.getString(eventCursor.getColumnIndex("datapath"));
                        }
                        eventCursor.close();
                        ((SQLiteDatabase) eventDatabase.db).close();
                    } catch (SQLiteException ex) {
                        // On a SQLite error the cursor and database are closed if still open and
                        // the error is logged before falling through to open the file.
                        if (eventCursor != null && !eventCursor.isClosed()) {
                            eventCursor.close();
                        }
                        SQLiteDatabase openDatabase = (SQLiteDatabase) eventDatabase.db;
                        if (openDatabase != null && openDatabase.isOpen()) {
                            ((SQLiteDatabase) eventDatabase.db).close();
                        }
                        DeviceHelper.logException(ex);
                        path = "";
                    }
                }

                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                String extension;
                // The extension is the text after the last dot, e.g. "/sdcard/x/report.pdf" gives
                // "pdf", which MimeTypeMap maps to "application/pdf"; with no dot the extension is
                // null.
                if (path != null && path.lastIndexOf(".") != -1) {
                    extension = path.substring(path.lastIndexOf(".") + 1);
                } else {
                    extension = null;
                }
                String mimeType = myMime.getMimeTypeFromExtension(extension);

                File file = new File(path);
                File outputFile = null;
                Uri uri = null;
                if (DeviceHelper.getTargetSdkVersion() >= Build.VERSION_CODES.R) {
                    try {
                        outputFile = new File(path);
                        ContentResolver cr = DeviceHelper.broadcastContext.getContentResolver();
                        ContentValues cv = new ContentValues();
                        String fileName = outputFile.getName();

                        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        cv.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

                        // PNG and JPEG files go into the Images collection by re-encoding; every
                        // other type goes into Downloads as a byte copy.
                        if (!mimeType.equals("image/png") && !mimeType.equals("image/jpeg")) {
                            uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                            // An entry with the same display name is looked up first so repeated
                            // opens reuse it rather than inserting a duplicate.
                            Cursor cursor = cr.query(
                                    uri,
                                    new String[]{MediaStore.MediaColumns._ID},
                                    MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?",
                                    new String[]{fileName},
                                    null
                            );

                            if (!cursor.moveToFirst()) {
                                // New entries are placed under Download/<app_name>, where app_name
                                // is the app's string resource.
                                cv.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                        Environment.DIRECTORY_DOWNLOADS + "/" +
                                                DeviceHelper.broadcastContext.getString(R.string.app_name));
                                uri = cr.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);

                                OutputStream os = cr.openOutputStream(uri);
                                InputStream is = new FileInputStream(outputFile);
                                // The file is copied in 1024-byte chunks until read returns zero
                                // or less.
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, length);
                                }
                                is.close();
                                os.close();
                            } else {
                                // An existing entry is addressed by appending its _ID to the
                                // collection URI, e.g. id 42 gives ".../downloads/42".
                                uri = Uri.parse(uri.toString() + File.separator + cursor.getLong(0));
                            }
                        } else {
                            uri = MediaStore.Images.Media.getContentUri("external");
                            Cursor cursor = cr.query(
                                    uri,
                                    new String[]{MediaStore.MediaColumns._ID},
                                    MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?",
                                    new String[]{fileName},
                                    null
                            );
                            if (!cursor.moveToFirst()) {
                                cv.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                        Environment.DIRECTORY_PICTURES + "/" +
                                                DeviceHelper.broadcastContext.getString(R.string.app_name));
                                uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

                                OutputStream os = cr.openOutputStream(uri);
                                // The image is decoded to a Bitmap and written at quality 100, as
                                // PNG for "image/png" and JPEG otherwise.
                                Bitmap bitmap = BitmapFactory.decodeFile(path,
                                        new BitmapFactory.Options());
                                bitmap.compress(mimeType.equals("image/png") ?
                                        Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                                        100, os);
                                os.close();
                            } else {
                                uri = Uri.parse(uri.toString() + File.separator + cursor.getLong(0));
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while publishing leaves uri null, which the check below
                        // turns into an error toast.
                        uri = null;
                    }

                    if (uri == null) {
                        MainActivity mainActivity = DeviceHelper.mainActivity;
                        DeviceHelper.showStyledToast(mainActivity,
                                mainActivity.getString(R.string.file_error), Toast.LENGTH_LONG);

                        // return leaves onClick entirely, so no viewer is started for a file that
                        // could not be published.
                        return;
                    }

                    newIntent.setDataAndType(uri, mimeType);
                } else {
                    newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                }

                // FLAG_ACTIVITY_NEW_TASK is set on the viewer intent before it is started from the
                // main activity.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    DeviceHelper.mainActivity.startActivity(newIntent);
                } catch (ActivityNotFoundException ex) {
                    MainActivity mainActivity = DeviceHelper.mainActivity;
                    DeviceHelper.showStyledToast(mainActivity,
                            mainActivity.getString(R.string.no_app_to_open_file), Toast.LENGTH_LONG);
                }

                break;
            case 11:
                AudioDownloadDialog downloadDialog = (AudioDownloadDialog) target;
                downloadDialog.dismiss();

                break;
            case 12:
                // The labelled block lets a missing session skip sending the status message while
                // still hiding the bottom bar below.
                label1:
                {
                    SIPContact contact = (SIPContact) target;
                    ContactInfo item = contact.contact;
                    if (item != null) {
                        // The contact's id and email become the user id and description of the
                        // status message.
                        UUID userId = item.id;
                        String desc = item.email;

                        ClientSession session = BridaVelSystem.session;
                        if (session == null) {
                            break label1;
                        }

                        SetStatusMessage cmd = new SetStatusMessage(65, (byte) 0, 1);
                        cmd.userId = userId;
                        cmd.description = desc;

                        session.sendEvent(cmd);
                    }
                }

                // The bottom bar is hidden whether or not a contact or a session was present.
                MainActivity.bottomBar.setVisibility(View.GONE);

                break;
            case 13:
                ItemHolder holder = (ItemHolder) target;
                ItemSelector selector = holder.selector;
                if (selector != null) {
                    // The clicked view's tag must be an Integer position, which is handed to the
                    // selector; with no selector the click is ignored.
                    selector.onItemClicked((Integer) v.getTag());
                }

                break;
            default:
                DialogFragment fragment = null;

                ActionMenuDialog actionMenu = (ActionMenuDialog) target;
                // The clicked row's tag is its index into actionMenu.items.
                int pos = (Integer) v.getTag();

                // The menu is dismissed before the chosen action runs, even when that action then
                // does nothing.
                actionMenu.dialog.dismiss();

                UUID targetId = null;
                int targetMode = 0;
                UserStatus selectedUser = null;
                TourRecord selectedGroup = null;
                ContactInfo selectedContact = null;

                String targetLabel = "";
                View anchor = actionMenu.anchor;
                // Only a WorkflowView anchor yields a target; for any other anchor targetId stays
                // null, targetMode 0, every selection null and the label "".
                if (anchor instanceof WorkflowView) {
                    WorkflowView workflowView = (WorkflowView) anchor;
                    targetId = workflowView.targetId;
                    targetMode = workflowView.mode;

                    // Mode 1 looks the id up in users (label userName), mode 2 in contacts (label
                    // email), mode 3 in groups (label); an id missing from its map leaves that
                    // selection null and the label "".
                    if (targetMode == 1) {
                        selectedUser = (UserStatus) BridaVelSystem.dataStore.users.get(targetId);
                        if (selectedUser != null) {
                            targetLabel = selectedUser.userName;
                        }
                    } else if (targetMode == 2) {
                        selectedContact = (ContactInfo) BridaVelSystem.dataStore.contacts.get(targetId);
                        if (selectedContact != null) {
                            targetLabel = selectedContact.email;
                        }
                    } else if (targetMode == 3) {
                        selectedGroup = (TourRecord) BridaVelSystem.dataStore.groups.get(targetId);
                        if (selectedGroup != null) {
                            targetLabel = selectedGroup.label;
                        }
                    }
                }

                // The action is the MenuAction id stored at that position, not the position
                // itself.
                int actionId = ((MenuAction) actionMenu.items.get(pos)).id;
                switch (actionId) {
                    case -1:
                        // Showing events needs both a target and the main activity.
                        if (targetId == null) {
                            break;
                        }

                        TabActivity tabActivity = DeviceHelper.mainActivity;
                        if (tabActivity == null) {
                            break;
                        }

                        // After switching to the "events" tab, the current activity is assumed to
                        // be EventsActivity for the cast below.
                        tabActivity.getTabHost().setCurrentTabByTag("events");

                        EventsActivity eventsActivity = (EventsActivity) DeviceHelper.mainActivity.getCurrentActivity();
                        eventsActivity.adapter.clear();
                        // The old list is cleared and replaced with a new adapter, and a new
                        // FleetDatabase is created for this query.
                        eventsActivity.adapter = new EventAdapter(eventsActivity);
                        eventsActivity.listView.setAdapter(eventsActivity.adapter);

                        eventsActivity.database = new FleetDatabase(eventsActivity);
                        Cursor cursor = null;
                        synchronized ((DatabaseHelper) eventsActivity.database.helper) {
                            try {
                                String query;

                                eventsActivity.database.db = ((DatabaseHelper) eventsActivity.database.helper).getReadableDatabase();

                                // "where 1=1" lets every following condition be appended the same
                                // way with " and ".
                                query = "select * from events where 1=1";

                                query += " and thisuserid like \"" + BridaVelSystem.localUserId.toString() + "\"";
                                query += " and instanceid like \"" + BridaVelSystem.instance.instanceId.toString() + "\"";

                                // The target mode picks the filtered column: 1 deviceid, 2 userid,
                                // 3 groupid; any other mode adds no target filter. E.g. mode 3
                                // with id G appends ` and (groupid like "G")`.
                                switch (targetMode) {
                                    case 1:
                                        query += String.format(Locale.US, " and (deviceid like \"%s\")", targetId.toString());
                                        break;
                                    case 2:
                                        query += String.format(Locale.US, " and (userid like \"%s\")", targetId.toString());
                                        break;
                                    case 3:
                                        query += String.format(Locale.US, " and (groupid like \"%s\")", targetId.toString());
                                        break;
                                }

                                // Rows are limited to estate=4, newest edt first, at most 100.
                                query += " and (estate=4)";

                                query += " order by edt desc";
                                query += " limit 100";
                                // The cursor stays open and is handed to showEvents.
                                cursor = ((SQLiteDatabase) eventsActivity.database.db).rawQuery(query, null);
                            } catch (SQLiteException ex) {
                                SQLiteDatabase openDatabase = (SQLiteDatabase) eventsActivity.database.db;
                                if (openDatabase != null && openDatabase.isOpen()) {
                                    ((SQLiteDatabase) eventsActivity.database.db).close();
                                }

                                DeviceHelper.logException(ex);
                                cursor = null;
                            }
                        }
                        // When the query failed the cursor is null and the list stays empty, since
                        // the adapter was already replaced.
                        if (cursor != null) {
                            eventsActivity.showEvents(cursor);
                        }

                        break;
                    case 0:
                        // The pending call is built for selectedUser, which is null when the
                        // anchor is not a user.
                        PendingCall newCall = BridaVelSystem.createPendingCall((byte) 0, selectedUser);
                        ChatDialog callDialog = new ChatDialog(actionMenu.getContext());
                        callDialog.setOnCancelListener(new DialogCancelListener(3));
                        callDialog.call = newCall;
                        callDialog.callType = 0;
                        callDialog.show();

                        break;
                    case 1:
                        PTTLayout pttLayout = MainActivity.pttLayout;

                        // The selected target is set on every pick; the default mode and id are
                        // only filled when unset (0 or null), so the first target picked becomes
                        // the default.
                        pttLayout.selectedId = targetId;
                        pttLayout.selectedMode = targetMode;
                        pttLayout.selectedLabel = targetLabel;

                        if (pttLayout.defaultMode == 0) {
                            pttLayout.defaultMode = targetMode;
                        }

                        if (pttLayout.defaultId == null) {
                            pttLayout.defaultId = targetId;
                        }

                        // refresh is called after the selection and defaults are set.
                        pttLayout.refresh();

                        break;
                    case 3:
                        // Built like case 0, but with 10 as the call byte, call type 2 and
                        // cancel-listener value 2.
                        newCall = BridaVelSystem.createPendingCall((byte) 10, selectedUser);
                        callDialog = new ChatDialog(actionMenu.getContext());
                        callDialog.setOnCancelListener(new DialogCancelListener(2));
                        callDialog.call = newCall;
                        callDialog.callType = 2;
                        callDialog.show();

                        break;
                    case 4:
                        // The target's id and mode are passed to MainActivity.openTarget along
                        // with false.
                        MainActivity.openTarget(targetId, targetMode, false);

                        break;
                    case 6:
                        // The anchor loses focus only when DeviceHelper.isOtherDevice reports
                        // true.
                        if (anchor != null && DeviceHelper.isOtherDevice()) {
                            anchor.clearFocus();
                        }

                        ChatLayout chatLayout = (ChatLayout)
                                DeviceHelper.mainActivity.findViewById(R.id.chatLayout);
                        if (chatLayout != null) {
                            // User takes precedence over group, group over contact; a user fills
                            // the first two setTarget slots, a contact only the second and a group
                            // only the third.
                            if (selectedUser != null) {
                                chatLayout.setTarget(selectedUser.objectId, selectedUser.userId, null);
                                chatLayout.refresh();
                            } else if (selectedGroup != null) {
                                chatLayout.setTarget(null, null, selectedGroup.id);
                                chatLayout.refresh();
                            } else if (selectedContact != null) {
                                chatLayout.setTarget(null, selectedContact.id, null);
                                chatLayout.refresh();
                            }
                        }

                        break;
                    case 7:
                        // A single-element vector goes into the startCall slot for its kind, and
                        // the target's id is added to pendingRequests; a user call passes 60 where
                        // group and contact calls pass 0.
                        if (selectedUser != null) {
                            Vector<UserStatus> users1 = new Vector<UserStatus>();
                            users1.add(selectedUser);

                            BridaVelSystem.startCall(users1, null, null, (byte) 0, 60, 0f, null);

                            BridaVelSystem.pendingRequests.add(selectedUser.objectId);
                        } else if (selectedGroup != null) {
                            Vector<TourRecord> groups1 = new Vector<TourRecord>();
                            groups1.add(selectedGroup);

                            BridaVelSystem.startCall(null, null, groups1, (byte) 0, 0, 0f, null);
                            BridaVelSystem.pendingRequests.add(selectedGroup.id);
                        } else if (selectedContact != null) {
                            Vector<ContactInfo> contacts1 = new Vector<ContactInfo>();
                            contacts1.add(selectedContact);

                            BridaVelSystem.startCall(null, contacts1, null, (byte) 0, 0, 0f, null);
                            BridaVelSystem.pendingRequests.add(selectedContact.id);
                        }

                        break;
                    case 8:
                        // The message is sent only when there is both a session and a user target.
                        if (BridaVelSystem.session != null && selectedUser != null) {
                            ClientSession session = BridaVelSystem.session;
                            UUID objectId = selectedUser.objectId;
                            UUID userId = selectedUser.userId;
                            // Each click makes a fresh random request id.
                            UUID requestId = UUID.randomUUID();
                            Calendar timeSource = Calendar.getInstance();
                            UUID emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                            ChannelMessage message = new ChannelMessage(74, (byte) 0);
                            timeSource.getTime();
                            message.requestId = requestId;
                            message.kind = 1;
                            message.objectId = objectId;
                            message.userId = userId;
                            message.parentId = emptyId;
                            message.body = "";
                            message.subject = "";
                            message.note = "";
                            session.sendEvent(message);
                        }

                        break;
                    case 11:
                        if (selectedUser != null) {
                            UUID objectID = selectedUser.objectId;
                            boolean isDispatcher = actionMenu.isDispatcher;

                            // The dialog depends on the target kind: a user gets
                            // DeviceDialogFragment plus the menu's dispatcher flag, a group
                            // ObjectEditDialog2, a contact ObjectEditDialog; each receives the
                            // target id as the "objectID" string.
                            fragment = new DeviceDialogFragment();

                            Bundle arguments = new Bundle();
                            arguments.putString("objectID", objectID.toString());
                            arguments.putBoolean("IsDispatcher", isDispatcher);

                            fragment.setArguments(arguments);
                        } else if (selectedGroup != null) {
                            UUID objectID = selectedGroup.id;
                            fragment = new ObjectEditDialog2();

                            Bundle arguments = new Bundle();
                            arguments.putString("objectID", objectID.toString());

                            fragment.setArguments(arguments);
                        } else if (selectedContact != null) {
                            UUID objectID = selectedContact.id;
                            fragment = new ObjectEditDialog();

                            Bundle arguments = new Bundle();
                            arguments.putString("objectID", objectID.toString());

                            fragment.setArguments(arguments);
                        }

                        // With no user, group or contact target, no dialog is shown.
                        if (fragment != null) {
                            fragment.show(DeviceHelper.mainActivity.getFragmentManager(), "dialog");
                        }

                        break;
                    case 12:
                        // The group's enabled flag is set and the session's call manager told;
                        // then, for any target, a subscriber update is posted and setMuted called
                        // with true.
                        if (selectedGroup != null) {
                            selectedGroup.enabled = true;
                            if (BridaVelSystem.session != null) {
                                BridaVelSystem.session.callManager.enable(selectedGroup);
                            }
                        }

                        DeviceHelper.postSubscriberUpdate(targetId, targetMode);
                        DeviceHelper.getHelper().setMuted(targetId, true);

                        break;
                    case 13:
                        // Mirrors case 12: the group is disabled, then a subscriber update is
                        // posted and setMuted called with false.
                        if (selectedGroup != null) {
                            selectedGroup.enabled = false;
                            if (BridaVelSystem.session != null) {
                                BridaVelSystem.session.callManager.disable(selectedGroup);
                            }
                        }

                        DeviceHelper.postSubscriberUpdate(targetId, targetMode);
                        DeviceHelper.getHelper().setMuted(targetId, false);

                        break;
                    case 14:
                        Uri uriIntent = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // The pick intent is stored on the menu and started from the main
                        // activity; request codes 10 and 12 tell image picks apart from
                        // file-dialog results.
                        actionMenu.intent = new Intent(Intent.ACTION_PICK, uriIntent);

                        DeviceHelper.mainActivity.startActivityForResult(actionMenu.intent, 10);

                        break;
                    case 15:
                        MainActivity mainActivity = DeviceHelper.mainActivity;
                        actionMenu.intent = new Intent(mainActivity, FileDialog.class);
                        actionMenu.intent.putExtra("CAPTION", actionMenu.getResources().getString(R.string.selectClientToSend));
                        DeviceHelper.mainActivity.startActivityForResult(actionMenu.intent, 12);

                        break;
                    case 21:
                        // selectedGroup is read without a null check, so this action needs a group
                        // target.
                        BridaVelSystem.selectGroup(selectedGroup.id);
                        // The new default group id is kept in AppSettings and written to
                        // preferences under "pref_default_group" with commit, which writes
                        // synchronously.
                        AppSettings.defaultGroupId = selectedGroup.id.toString();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DeviceHelper.applicationContext);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();

                            editor.putString("pref_default_group", AppSettings.defaultGroupId);
                            editor.commit();
                        }
                        // Contacts are refreshed after the selection and the preference change so
                        // they reflect the new group.
                        DeviceHelper.refreshContacts();

                        break;
                    case 22:
                        BridaVelSystem.selectGroup(new UUID(0L, 0L));
                        // Settings are reset through the application context after the group
                        // selection changes, then contacts are refreshed.
                        AppSettings.resetDefaults(DeviceHelper.applicationContext);
                        DeviceHelper.refreshContacts();

                        break;
                    default:
                        break;
                }

                break;
        }
    }
}
