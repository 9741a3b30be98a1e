/*
 * Routes each click by kind, casting target and payload to whatever that kind expects. The menu
 * path only reads the chat layout and shows a dialog. The event path reads a ChatItemTag and
 * either starts a download through BridaVelSystem.startDownload or cancels one. Cancelling touches
 * the session's JobManager under its lock, the database, the adapter's item list and the tag's
 * button. The remaining path launches an Intent and logs when no activity can take it.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.bridavel.ChatLayout;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;

import app.welsafen.ClientSession;
import app.welsafen.JobManager;
import java.io.ByteArrayOutputStream;
import app.protocol.PacketMessage;
import device.util.DeviceUtils;
import app.ui2.ActionMenuDialog;
import app.ui2.ChatEntry;
import app.ui2.ChatItemTag;
import app.ui2.EventListAdapter;
import device.hardware.DeviceHelper;

import java.util.ArrayList;
import java.util.UUID;

// kind 0: chat action menu, 1: event download toggle, otherwise: starts a resolution intent
public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Selects the onClick branch; target and payload are plain Objects, so a kind paired with the
     * wrong objects fails with ClassCastException only when the view is clicked.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionClickListener2(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View item) {
        switch (this.kind) {
            case 0:
                InputMethodManager inputManager = (InputMethodManager) DeviceHelper.mainActivity.getSystemService("input_method");
                ChatLayout chatLayout = (ChatLayout) this.target;

                inputManager.hideSoftInputFromWindow(((FrameLayout) chatLayout).getWindowToken(), 0);

                // The chat menu's action mask: bits 14 (send image) and 15 (send file).
                long duration = DeviceUtils.setFlag(14, DeviceUtils.setFlag(15, 0L));

                Context context = ((FrameLayout) chatLayout).getContext();
                ActionMenuDialog dialog = new ActionMenuDialog(context);
                int color = chatLayout.getResources().getColor(R.color.chat_menu_color);
                // The menu opens over the FrameLayout passed as payload, using the chat menu color
                // and the mask computed above.
                dialog.show((FrameLayout) this.payload, color, duration, false, false);
                break;

            case 1:
                ChatItemTag msg = (ChatItemTag) this.payload;

                // Entries without an event id are ignored; UUID.fromString further down would
                // throw on null.
                if (msg.eventId == null) {
                    return;
                }

                // State 2 is what this handler sets after starting a download, so a click in that
                // state cancels and any other state starts one.
                if (msg.button.state == 2) {
                    UUID uuid = UUID.fromString(msg.eventId);
                    if (BridaVelSystem.session != null) {
                        JobManager connectionState = BridaVelSystem.session.jobManager;
                        // The lookup, removal and pendingCount decrement happen together under the
                        // JobManager lock; a cancel packet goes out only while a buffer for this
                        // id is still pending, so a repeated click finds nothing and sends
                        // nothing.
                        synchronized (connectionState.lock) {
                            ByteArrayOutputStream chatMessageRecord = (ByteArrayOutputStream) connectionState.incoming.get(uuid);
                            if (chatMessageRecord != null) {
                                connectionState.incoming.remove(uuid);
                                connectionState.pendingCount--;
                                ClientSession clientSession = connectionState.session;

                                if (connectionState.session == null) {
                                    throw null;
                                }

                                PacketMessage body = new PacketMessage(52, (byte) 0, 5);
                                body.targetId = uuid;

                                clientSession.sendEvent(body);
                            }
                        }
                        // The download flag is cleared whether or not a buffer was pending, but
                        // only while a session exists.
                        BridaVelSystem.database.setDownloadStarted(uuid, false);
                    }

                    // Type 2 events are dropped from the database and the list; other types only
                    // have their button and entry reset, so a later click restarts them.
                    if (BridaVelSystem.database.getEventType(msg.eventId) == 2) {
                        BridaVelSystem.database.deleteEvent(msg.eventId);

                        // Only the first entry with the matching id is removed, and the loop stops
                        // right after removing it.
                        for (ChatEntry chatEntry : (ArrayList<ChatEntry>) ((EventListAdapter) this.target).items) {
                            if (chatEntry.id.equals(msg.eventId)) {
                                ((EventListAdapter) this.target).removeRecord(chatEntry);
                                break;
                            }
                        }

                        ArrayList<ChatEntry> array = ((EventListAdapter) this.target).items;
                        // If removeRecord shrinks items, a trailing type 0 entry and then a
                        // trailing type 2 entry are each dropped once, e.g. [A(2), B(0), X] minus
                        // X loses B, then A; the isEmpty checks keep get(size - 1) off an empty
                        // list.
                        if (!array.isEmpty() && array.get(array.size() - 1).type == 0) {
                            array = ((EventListAdapter) this.target).items;
                            ((EventListAdapter) this.target).removeRecord(array.get(array.size() - 1));
                        }

                        array = ((EventListAdapter) this.target).items;
                        if (!array.isEmpty() && array.get(array.size() - 1).type == 2) {
                            array = ((EventListAdapter) this.target).items;
                            ((EventListAdapter) this.target).removeRecord(array.get(array.size() - 1));
                        }
                    } else {
                        // Progress 0 and state 1 send the next click to the start branch; active
                        // goes back to false, undoing what the start branch sets.
                        msg.button.setProgress(0);
                        msg.button.setState(1);

                        for (ChatEntry chatEntry2 : (ArrayList<ChatEntry>) ((EventListAdapter) this.target).items) {
                            if (!chatEntry2.id.equals(msg.eventId)) {
                                continue;
                            }

                            chatEntry2.active = false;
                            break;
                        }
                    }
                } else {
                    // If no entry matches the id, only the button changes.
                    UUID uuid = UUID.fromString(msg.eventId);
                    BridaVelSystem.startDownload(uuid);
                    msg.button.setState(2);

                    for (ChatEntry chatEntry3 : (ArrayList<ChatEntry>) ((EventListAdapter) this.target).items) {
                        if (!chatEntry3.id.equals(msg.eventId)) {
                            continue;
                        }

                        chatEntry3.active = true;
                        break;
                    }
                }
                break;

            default:
                // Only ActivityNotFoundException is caught; other failures from startActivity
                // propagate to the caller.
                Context resolutionContext = (Context) this.payload;
                try {
                    resolutionContext.startActivity((Intent) this.target);
                } catch (ActivityNotFoundException e) {
                    Log.e("DeferredLifecycleHelper",
                            "Failed to start resolution intent", e);
                }
                break;
        }
    }

    /**
     * Kind 2 lands in the default branch of onClick.
     */
    public ActionClickListener2(Context context, Intent intent) {
        this.kind = 2;
        this.payload = context;
        this.target = intent;
    }
}
