/*
 * Turns one queued event into a reaction on a screen, layout, dialog or view. Each instance
 * carries an integer event type, a target object and a payload. run() switches on the type, casts
 * the target and payload to the classes that case expects, and updates the target from the
 * payload. Types 0 through 28 each have a case, and every other value starts an audio file
 * download. The cases keep no state in this class; they read and write static fields of the
 * system, device helper, layout and settings classes, so one instance's work is seen by later ones
 * only through that shared state. Most cases cast without checking, so a mismatched target or
 * payload ends in a ClassCastException unless the case wraps its work in a catch block.
 */
package fleet.dispatch;

import app.ui.ConfirmClickListener;
import app.ui.DeferredAction;
import app.ui.DialogClickHandler;
import app.ui.DialogDismissListener;
import app.ui.DispatchTask;
import app.ui.FleetDatabase;
import app.ui.InputDialogFragment;
import app.ui.MultiTypeCallback;
import app.ui.NotificationHelper2;
import app.ui.SessionState;
import app.ui.TrackedObjectInfo;

import app.welsafen.ClientSession;
import app.welsafen.FleetDataStore;
import app.welsafen.WelsaFen;
import app.welsafen.WelsaFenPoint;

import app.protocol.ChannelMessage;
import app.protocol.ControlMessage;
import app.protocol.MediaMessageEvent;
import app.protocol.MediaRequest;
import app.protocol.ServerStatus;
import app.protocol.UpdateStatus;

import app.events.CallAddedEvent;
import app.events.CallEvent2;
import app.events.CallRemovedEvent;
import app.events.ConnectionState;
import app.events.DeviceEvent;
import app.events.DownloadProgressEvent;
import app.events.LocationEvent;
import app.events.LoginResult;
import app.events.MediaProgressEvent;
import app.events.TextEvent;
import app.events.SubscriberStatus;

import app.settings.AppSettings;

import app.ui2.AudioDownloadDialog;
import app.ui2.ChatDialog;
import app.ui2.ChatEntry;
import app.ui2.ChatItemTag;
import app.ui2.WorkflowView;

import app.installer.ApkInstaller;

import app.geo.LocationPoint;

import device.hardware.DeviceHelper;

import app.fleet.call.ActiveCall;
import app.fleet.call.PendingCall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.bridavel.AudioLayout;
import com.bridavel.ChatLayout;
import com.bridavel.BridaVelService;
import com.bridavel.BridaVelSystem;
import com.bridavel.WelsaFenLayout;
import com.bridavel.LoginActivity;
import com.bridavel.MainActivity;
import com.bridavel.MapsActivity;
import com.bridavel.OSMActivity;
import com.bridavel.PTTLayout;
import com.bridavel.R;
import com.bridavel.SubscribersActivity;
import com.bridavel.TagActivity;
import com.bridavel.Tools.AutoUpdateActivity;
import com.bridavel.VideoLayout;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.client.audiovideo.VideoManager;
import com.bridavel.views.ChatList;
import com.bridavel.views.MediaDownloadButton;
import com.bridavel.views.PTTButton;
import com.bridavel.views.TabBottomButton;
import com.google.zxing.Result;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.UUID;
import java.util.Vector;

/**
 * Holds one event and its receiver. Cases 8, 15 and 17 pass this same instance to the dialog
 * listeners they create, so those listeners get the target and payload that triggered them.
 */
public final class EventTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 have their own case; a negative value or one
     * above 28 runs the default branch, which expects an AudioDownloadDialog target and a
     * MediaRequest payload.
     */
    public final int eventType;
    /**
     * Its class depends on eventType: for example an EventItem for 0, an AudioLayout for 1, a
     * LoginActivity for 7 and 8, a MainActivity for 9 to 17, a SubscribersActivity for 20 to 24
     * and a PTTButton for 28.
     */
    public final Object target;
    /**
     * Event data whose class also depends on eventType: a Location for 0, a CallRemovedEvent for
     * 1, 10, 20 and 25, a ConnectionState for 8 and 15, a String for 23.
     */
    public final Object payload;

    /**
     * Stores the three values without checks. A null target or payload is accepted here, and most
     * cases then dereference it.
     */
    public EventTask(int eventType, Object target, Object payload) {
        this.eventType = eventType;
        this.target = target;
        this.payload = payload;
    }

    // The event type selects how the target (a screen or view) reacts to the payload.
    @Override
    public final void run() {
        // Every case ends with its own return, so no case falls through into the next. The type
        // value is the only dispatch key.
        switch (eventType) {
            case 0: {
                // New location: store it, redraw the map and run the actions waiting for a fix
                EventItem eventItem = (EventItem) target;
                // Stores the payload Location object itself, so lastLocation and the payload are
                // the same instance.
                eventItem.lastLocation = (Location) payload;
                double latitude = eventItem.lastLocation.getLatitude();
                double longitude = eventItem.lastLocation.getLongitude();
                // Writes into the existing position object instead of replacing it, so any other
                // holder of this LocationPoint reference sees the new coordinates as well.
                LocationPoint location = eventItem.position;
                location.latitude = latitude;
                location.longitude = longitude;
                if (eventItem.mapView != null) {
                    // postInvalidate only schedules a redraw on the view's UI thread. With no map
                    // view attached, the position is still updated and the waiting actions still
                    // run.
                    eventItem.mapView.postInvalidate();
                }
                LinkedList<Runnable> runnableQueue = eventItem.pendingActions;
                // Each waiting action gets a new thread, named from this class name plus
                // "#onLocationChanged". The actions run concurrently with each other and with this
                // method, which does not wait for them.
                for (Runnable runnable : runnableQueue) {
                    Thread thread = new Thread(runnable);
                    String threadName = EventTask.class.getName().concat("#onLocationChanged");
                    thread.setName(threadName);
                    thread.start();
                }
                // Emptied after all threads are started, so a queued action runs for one fix only;
                // an action that needs a later fix must be queued again.
                runnableQueue.clear();
                return;
            }

            case 1: {
                ActiveCall activeCall = ((CallRemovedEvent) payload).call;
                AudioLayout audioLayout = (AudioLayout) target;
                // The "call ended" toast is shown only for a call that was not held; a held call
                // is removed without a message.
                if (!activeCall.held) {
                    Activity activity = (Activity) audioLayout.getContext();
                    ActiveCall currentCall = ((CallRemovedEvent) payload).call;
                    // The owner is compared with this device's UUID to choose the name. When this
                    // device owns the call, the peer's name is shown; otherwise the call's
                    // displayName is shown.
                    boolean isOwn = currentCall.ownerId.equals(BridaVelSystem.deviceUuid);
                    String displayName = isOwn
                            ? ((CallRemovedEvent) payload).call.peerName
                            : ((CallRemovedEvent) payload).call.displayName;
                    String toastText = audioLayout.getResources().getString(R.string.call_ended, displayName);
                    DeviceHelper.showStyledToast(activity, toastText, Toast.LENGTH_LONG);
                }
                // Decides on the global call count after the removal. At zero, the layout and its
                // tab button are hidden. With calls left, the list is rebuilt only while the
                // layout is visible; a hidden layout is left as it is.
                if (BridaVelSystem.getCallCount() == 0) {
                    audioLayout.setVisibility(View.GONE);
                    TabBottomButton tabBtn = (TabBottomButton) audioLayout.getRootView()
                            .findViewById(R.id.call_button);
                    // The root view may hold no call button, so hiding it is skipped when the
                    // lookup returns null.
                    if (tabBtn != null) {
                        tabBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (audioLayout.getVisibility() == View.VISIBLE) {
                        audioLayout.populateActiveCalls();
                    }
                }
                return;
            }

            case 2: {
                UpdateStatus updateStatus = (UpdateStatus) ((DeviceEvent) payload).data;
                InputDialogFragment dialog = (InputDialogFragment) target;
                // The progress dialog closes for either result, before the outcome is checked.
                dialog.progressDialog.dismiss();
                // When an update was applied, a toast confirms it and the input dialog is closed.
                // When no update was applied, only the "no update" toast appears and the input
                // dialog stays open.
                if (updateStatus.updated) {
                    MainActivity activity = DeviceHelper.mainActivity;
                    String toastMsg = activity.getString(R.string.app_updated);
                    DeviceHelper.showStyledToast(activity, toastMsg, Toast.LENGTH_SHORT);
                    dialog.dismiss();
                } else {
                    MainActivity activity = DeviceHelper.mainActivity;
                    String toastMsg = activity.getString(R.string.no_app_update);
                    DeviceHelper.showStyledToast(activity, toastMsg, Toast.LENGTH_SHORT);
                }
                return;
            }

            case 3: {
                ChatLayout chatLayout = (ChatLayout) target;
                FleetDatabase database = chatLayout.database;
                MediaMessageEvent mediaMessageEvent = (MediaMessageEvent) payload;
                // Looks up the group id before the message type is checked. It is used only for
                // type 30.
                String groupId = database.findGroupId(mediaMessageEvent.messageId);
                byte msgType = mediaMessageEvent.type;
                // For type 30, a null group id sets the chat row to item state 11 and a found
                // group id sets it to state 9. Type 60 sets state 9 regardless of the group. Every
                // other type changes nothing.
                if (msgType == 30) {
                    if (groupId == null) {
                        chatLayout.chatList.setItemState(11, mediaMessageEvent.messageId.toString());
                    } else {
                        chatLayout.chatList.setItemState(9, mediaMessageEvent.messageId.toString());
                    }
                } else if (msgType == 60) {
                    ChatList chatList = chatLayout.chatList;
                    if (chatList != null) {
                        chatList.setItemState(9, mediaMessageEvent.messageId.toString());
                    }
                }
                return;
            }

            case 4: {
                ChatList chatList = ((ChatLayout) target).chatList;
                if (chatList != null) {
                    MediaProgressEvent progressEvent = (MediaProgressEvent) payload;
                    // The media id as text is the key matched against both the row tags and the
                    // adapter entry ids below.
                    String resourceId = progressEvent.mediaId.toString();
                    int progress = progressEvent.progress;

                    // update the button of the matching row among the child views
                    for (int j = chatList.getChildCount() - 1; j >= 0; j--) {
                        View item = chatList.getChildAt(j);
                        if (item != null) {
                            // Rows without a ChatItemTag cannot match and are skipped. A matching
                            // row without a download button is left unchanged, but the search
                            // still stops there.
                            ChatItemTag tag = (ChatItemTag) item.getTag();
                            if (null != tag) {
                                String tagKey = tag.eventId;

                                if (tagKey.equals(resourceId)) {
                                    MediaDownloadButton progressButton = (MediaDownloadButton) item.findViewById(R.id.download);
                                    if (progressButton != null) {
                                        progressButton.setProgress(progress);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // store the progress in the matching adapter item
                    for (int index = chatList.getAdapter().getCount() - 1; index >= 0; index--) {
                        ChatEntry chatEntry = (ChatEntry) chatList.getAdapter().getItem(index);
                        // Stops at the first match from the end. If two entries share an id, only
                        // the later one in the adapter gets the new progress.
                        if (chatEntry.id.equals(resourceId)) {
                            chatEntry.progress = progress;
                            break;

                        }
                    }
                }
                return;
            }

            case 5: {
                // scanned code: attend the tag, then open the tag screen
                MultiTypeCallback cbk = (MultiTypeCallback) target;
                ((WelsaFenLayout) cbk.target).scannerView.setVisibility(View.GONE);
                try {
                    // UUID.fromString throws IllegalArgumentException for text that is not a UUID.
                    // The empty catch swallows that and anything attendTag throws, and the tag
                    // screen opens in every case.
                    UUID guid = UUID.fromString(((Result) payload).getText());
                    WelsaFenLayout.attendTag(guid);
                } catch (Exception ignored) {
                }
                Intent tagActivity = new Intent(DeviceHelper.broadcastContext, TagActivity.class);
                // With FLAG_ACTIVITY_SINGLE_TOP, a tag screen already on top of the stack is
                // reused instead of a second one being stacked.
                tagActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DeviceHelper.mainActivity.startActivity(tagActivity);
                return;
            }

            case 6: {
                // mark a tour point as attended when the location lies within its radius
                WelsaFenLayout proxGtl = (WelsaFenLayout) target;
                Location location2 = ((LocationEvent) payload).location;
                for (WelsaFen tour : (Collection<WelsaFen>) BridaVelSystem.dataStore.devices.values()) {
                    // Only tours in state 1 are examined; tours in any other state are passed
                    // over.
                    if (tour.state == 1) {
                        // Points are visited in the order of the ranked map's values, and that
                        // order decides which point counts as next in sequential tours.
                        Iterator pointIterator = FleetDataStore.createRankedMap(tour).values().iterator();
                        int pending = 0;
                        while (pointIterator.hasNext()) {
                            WelsaFenPoint gtp = (WelsaFenPoint) pointIterator.next();
                            int pointState = gtp.state;
                            // Bit 1 of the point state marks it as attended, so points with that
                            // bit set are skipped.
                            if ((pointState & 1) == 0) {
                                boolean nextAttended = false;
                                // For tours of a type other than 2, a point is a candidate only
                                // while pending is 0. A first unattended point without bit 2
                                // raises pending to 1 and shuts out the points after it, while a
                                // point with bit 2 set leaves pending at 0. Example: unattended
                                // states 2, 0, 0 make the first two points candidates and not the
                                // third. For tours of type 2, every unattended point is a
                                // candidate.
                                if (tour.type != 2) {
                                    if (pending == 0) {
                                        if ((pointState & 2) != 2) {
                                            pending++;
                                        }
                                        nextAttended = true;
                                    }
                                } else {
                                    nextAttended = true;
                                }
                                if (nextAttended) {
                                    // Only points of type 0 are checked against the position, and
                                    // only when their parameters hold Latitude, Longitude and
                                    // Radius.
                                    if (gtp.type == 0) {
                                        JsonNode latitudeNode = gtp.parameters.get("Latitude");
                                        JsonNode longitudeNode = gtp.parameters.get("Longitude");
                                        JsonNode radiusNode = gtp.parameters.get("Radius");
                                        if (latitudeNode != null
                                                && ((longitudeNode != null ? 1 : 0) & (radiusNode != null ? 1 : 0)) != 0) {
                                            Location location3 = new Location(android.location.LocationManager.GPS_PROVIDER);
                                            location3.setLatitude(latitudeNode.asDouble());
                                            location3.setLongitude(longitudeNode.asDouble());
                                            // distanceTo returns meters as a float and is compared
                                            // with the radius read as an int. Example: a radius of
                                            // 50 and a distance of 49.6 m marks the point; 50.2 m
                                            // does not.
                                            if (location2.distanceTo(location3) <= radiusNode.asInt()) {
                                                // Setting bit 1 makes later location events skip
                                                // this point. The attend time, notification sound
                                                // 17, point update, attended list and stored guard
                                                // command all use the same timestamp.
                                                gtp.state |= 1;
                                                Date now = new Date();
                                                gtp.attendDate = now;
                                                SoundManager.playNotification(17);
                                                BridaVelSystem.updatePoint(gtp);
                                                TrackedObjectInfo ti = new TrackedObjectInfo();
                                                ti.sourceId = tour.id;
                                                ti.targetId = gtp.id;
                                                ti.status = 0;
                                                ti.timestamp = now.getTime();
                                                WelsaFenLayout.attendedPoints.add(ti);
                                                BridaVelSystem.database.saveGuardCommand(ti);
                                                // Leaves the point loop after the first match, so a
                                                // single location event attends at most one point
                                                // per tour.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The tours are redrawn once after all tours have been checked, whether or not a
                // point was attended.
                proxGtl.refreshTours();
                return;
            }

            case 7: {
                LoginActivity loginActivity = (LoginActivity) target;
                // For every failure reason, the progress dialog closes and the client is shut down
                // before any message appears.
                loginActivity.progressDialog.dismiss();
                BridaVelSystem.closeClient();
                LoginResult loginResult = (LoginResult) payload;
                // Each known reason is compared on its own and shows its own string. An
                // unrecognised reason shows no toast at all. Invalid password and single logon use
                // a short toast; the remaining reasons use a long one.
                if (loginResult.reason.equals("invalid_password")) {
                    Activity activity = (Activity) loginActivity.contentView.getContext();
                    DeviceHelper.showStyledToast(activity,
                            loginActivity.getString(R.string.invalid_password),
                            Toast.LENGTH_SHORT);
                }
                if (loginResult.reason.equals("single_logon")) {
                    Activity activity = (Activity) loginActivity.contentView.getContext();
                    DeviceHelper.showStyledToast(activity,
                            loginActivity.getString(R.string.single_logon), Toast.LENGTH_SHORT);
                }

                if (loginResult.reason.equals("invalid_license_expired")) {
                    Activity activity = (Activity) loginActivity.contentView.getContext();
                    DeviceHelper.showStyledToast(activity,
                            loginActivity.getString(R.string.invalid_license_expired), Toast.LENGTH_LONG);
                }
                if (loginResult.reason.equals("invalid_license_exceeded_clients")) {
                    Activity activity = (Activity) loginActivity.contentView.getContext();
                    DeviceHelper.showStyledToast(activity,
                            loginActivity.getString(R.string.invalid_license_exceeded_clients), Toast.LENGTH_LONG);
                }

                if (loginResult.reason.equals("demo_timeout")) {
                    Activity activity = (Activity) loginActivity.contentView.getContext();
                    DeviceHelper.showStyledToast(activity,
                            loginActivity.getString(R.string.demo_expired), Toast.LENGTH_LONG);
                }

                if (loginResult.reason.equals("invalid_version")) {
                    Activity activity = (Activity) loginActivity.contentView.getContext();
                    DeviceHelper.showStyledToast(activity,
                            loginActivity.getString(R.string.invalid_app_version), Toast.LENGTH_LONG);
                }

                if (loginResult.reason.equals("user_locked")) {
                    Activity activity = (Activity) loginActivity.contentView.getContext();
                    DeviceHelper.showStyledToast(activity,
                            loginActivity.getString(R.string.user_locked), Toast.LENGTH_LONG);
                }
                return;
            }

            case 8: {
                ConnectionState connectionState = (ConnectionState) payload;
                boolean connected = connectionState.connected;
                // error code 2: authentication failed
                if (!connected && connectionState.error.status == 2) {
                    Activity activity = (Activity) ((LoginActivity) target).contentView.getContext();
                    DeviceHelper.showStyledToast(activity, ((LoginActivity) target).getString(R.string.invalid_password), Toast.LENGTH_SHORT);
                    BridaVelSystem.closeClient();
                    ((LoginActivity) target).progressDialog.dismiss();
                } else {
                    // One number does two jobs. When connected it comes from
                    // serverInfo.versionCode, otherwise from error.retryCount. Any non-zero value
                    // means an update is offered, and the same number, formatted as megabytes,
                    // fills the size slot of the message.
                    int upgradeSize = connected ? connectionState.serverInfo.versionCode : connectionState.error.retryCount;
                    String newVersion = connected ? connectionState.serverInfo.versionName : connectionState.error.detail;
                    // The chosen template receives the version text first and the formatted size
                    // second in String.format below.
                    String message = connected ? ((LoginActivity) target).getString(R.string.msg_new_version) : ((LoginActivity) target).getString(R.string.msg_version_upgrade);
                    boolean blCreateConnection = true;
                    if (upgradeSize != 0) { // a new version is available
                        // On devices where isStRoipDevice is true, the whole update branch is
                        // skipped and the status request below goes ahead as if no update were
                        // available.
                        if (!DeviceHelper.isStRoipDevice()) {
                            ApkInstaller.pendingInstall = true;
                            // With the bottom bar visible, the update starts directly. Otherwise a
                            // dialog asks first. Both paths set pendingInstall and suppress the
                            // status request.
                            if (DeviceHelper.isBottomBarVisible()) {
                                DeviceHelper.startAutoUpdate((LoginActivity) target, (ConnectionState) payload);
                                blCreateConnection = false;
                            } else {
                                blCreateConnection = false;
                                String msg = String.format(message, newVersion, DeviceHelper.formatMegabytes(upgradeSize));
                                // The dialog cannot be cancelled. The answer goes to a
                                // DialogClickHandler built with this task and 1 for the update
                                // button or 0 for the no button.
                                new AlertDialog.Builder((LoginActivity) target)
                                        .setIcon(R.drawable.ic_info_black_24dp)
                                        .setMessage(msg)
                                        .setTitle(((LoginActivity) target).getText(R.string.app_update))
                                        .setCancelable(false)
                                        .setPositiveButton(((LoginActivity) target).getText(R.string.update), new DialogClickHandler(this, 1))
                                        .setNegativeButton(((LoginActivity) target).getText(R.string.no), new DialogClickHandler(this, 0))
                                        .show();
                            }
                        }
                    }
                    // Status is requested only when no update flow was started and a session
                    // exists; without a session nothing further happens here.
                    if (blCreateConnection) {
                        if (BridaVelSystem.session != null) {
                            BridaVelSystem.session.requestStatus();
                        }
                    }
                }
                return;
            }

            // Records the current time in milliseconds as the event time of the added call's id.
            case 9:
                ((MainActivity) target).database.setEventTime(
                        ((CallAddedEvent) payload).call.callId,
                        System.currentTimeMillis()
                );
                return;

            // Records the removed call's stop time under its id, passing the fixed value 12 along
            // with the current time in milliseconds.
            case 10:
                ((MainActivity) target).database.setStopTime(
                        ((CallRemovedEvent) payload).call.callId,
                        12,
                        System.currentTimeMillis()
                );
                return;

            case 11: {
                String message = ((TextEvent) payload).message.text;
                // A text event without message text shows nothing.
                if (message != null) {
                    DeviceHelper.showStyledToast((MainActivity) target, message, Toast.LENGTH_SHORT);
                }
                return;
            }

            case 12: {
                LocationEvent newLocation = (LocationEvent) payload;
                Vector subscribers;
                int index;
                try {
                    UUID subscriberId = newLocation.subscriberId;
                    if (subscriberId != null) {
                        // Caches the latest location per subscriber. An event without a subscriber
                        // id is not cached, but its index is still looked up below.
                        BridaVelSystem.locationCache.put(subscriberId, newLocation);
                    }
                    subscribers = BridaVelSystem.trackedSubscribers;
                    // A non-negative index means the subscriber was waiting in the tracked list
                    // for a location report.
                    index = subscribers.indexOf(newLocation.subscriberId);
                } catch (Exception error) {
                    DeviceHelper.logException(error);
                    // A failure while caching or looking up is logged, and the case ends without
                    // touching the map.
                    return;
                }
                MainActivity mainActivity = (MainActivity) target;
                try {
                    if (index >= 0) {
                        // a tracked subscriber reported: show it on the map
                        mainActivity.tabHost.setCurrentTabByTag("map");
                        String mapEngine = AppSettings.getMapProvider();
                        // Only the provider values "google" and "osm" move a map. With any other
                        // value, the subscriber is still removed from the tracked list.
                        if (mapEngine.equals("google")) {
                            MapsActivity mapsActivity = (MapsActivity) DeviceHelper
                                    .mainActivity
                                    .getCurrentActivity();

                            mapsActivity.selectSubscriber(newLocation.subscriberId);
                            mapsActivity.showLocation(newLocation.location);
                        } else if (mapEngine.equals("osm")) {
                            OSMActivity osmActivity = (OSMActivity) DeviceHelper
                                    .mainActivity
                                    .getCurrentActivity();

                            osmActivity.selectSubscriber(newLocation.subscriberId);
                            osmActivity.showLocation(newLocation.location);
                        }
                        // remove(int) drops the entry by position. After its first report, the
                        // subscriber no longer switches the tab on later reports.
                        subscribers.remove(index);
                    } else {
                        // An untracked subscriber's report clears the map selection, but only
                        // while the map tab is showing.
                        if (mainActivity.tabHost.getCurrentTabTag().equals("map")) {
                            String mapEngine = AppSettings.getMapProvider();
                            if (mapEngine.equals("google")) {
                                MapsActivity mapsActivity = (MapsActivity) DeviceHelper
                                        .mainActivity
                                        .getCurrentActivity();

                                mapsActivity.selectSubscriber(null);
                            } else if (mapEngine.equals("osm")) {
                                OSMActivity osmActivity = (OSMActivity) DeviceHelper
                                        .mainActivity
                                        .getCurrentActivity();

                                osmActivity.selectSubscriber(null);
                            }
                        }
                    }
                } catch (Exception error) {
                    DeviceHelper.logException(error);
                }
                return;
            }

            case 13:
                try {
                    SessionState log = new SessionState();
                    // Builds the stored event record from fixed codes (retryCount 16, flags 4,
                    // priority 1, statusCode 1) and the chat message's call id, peer and text,
                    // stamped with the current time and the local user id.
                    log.retryCount = 16;
                    log.flags = 4;
                    log.startTime = System.currentTimeMillis();
                    log.tokenId = BridaVelSystem.localUserId;
                    ChannelMessage chatMessage = (ChannelMessage) payload;
                    log.uuid = chatMessage.callId;
                    log.priority = 1;
                    log.statusCode = 1;
                    log.deviceId = chatMessage.peerId;
                    log.deviceName = chatMessage.peerName;
                    log.content = chatMessage.text;
                    ((MainActivity) target).database.saveEvent(log);
                } catch (Exception logEx) {
                    // Any failure, including the payload cast and the database write, is only
                    // logged, so a message that cannot be recorded is lost silently.
                    DeviceHelper.logException(logEx);
                }
                return;

            case 14: {
                ServerStatus serverStatus = (ServerStatus) payload;
                byte opCode = serverStatus.status;
                Context context = (MainActivity) target;
                // Status 1 uses the plain toast and status 2 the styled one. Both strings come
                // from the target's resources but appear on the helper's main activity. Any other
                // status shows nothing.
                if (opCode == 1) {
                    String roMsg = context.getResources()
                            .getString(R.string.maintenance);
                    DeviceHelper.showToast(DeviceHelper.mainActivity, roMsg, Toast.LENGTH_SHORT);
                } else if (opCode == 2) {
                    String maintMsg = context.getResources()
                            .getString(R.string.maintenance_mode);
                    DeviceHelper.showStyledToast(DeviceHelper.mainActivity, maintMsg, Toast.LENGTH_SHORT);
                }
                return;
            }

            case 15: {
                ConnectionState state = (ConnectionState) payload;
                // error code 2: authentication failed
                if (!state.connected && state.error.status == 2) {
                    MainActivity mainActivity = (MainActivity) target;
                    DeviceHelper.showStyledToast(mainActivity,
                            mainActivity.getString(R.string.invalid_password), Toast.LENGTH_SHORT);
                    ((MainActivity) target).logout();
                }

                boolean isConnected = state.connected;
                // Same rule as the login case: the number is the server version code when
                // connected, or the error's retryCount otherwise. Non-zero offers an update and
                // also supplies the size shown.
                int memory = isConnected ? state.serverInfo.versionCode : state.error.retryCount;
                String version = isConnected ? state.serverInfo.versionName : state.error.detail;
                String newVersion = isConnected ? ((MainActivity) target).getString(R.string.msg_new_version)
                        : ((MainActivity) target).getString(R.string.msg_version_upgrade);
                boolean canProceed = true;
                if (memory != 0) {
                    if (!DeviceHelper.isStRoipDevice()) {
                        ApkInstaller.pendingInstall = true;
                        if (DeviceHelper.isBottomBarVisible()) {
                            DeviceHelper.startAutoUpdate((MainActivity) target, (ConnectionState) payload);
                            canProceed = false;
                        } else {
                            canProceed = false;
                            // Here newVersion holds the message template and version the version
                            // text, formatted together with the size in megabytes.
                            String alertMsg = String.format(newVersion, version, DeviceHelper.formatMegabytes(memory));
                            // The dialog cannot be cancelled. The answer goes to a
                            // ConfirmClickListener built with this task and 1 for update or 0 for
                            // no.
                            new AlertDialog.Builder((MainActivity) target)
                                    .setIcon(R.drawable.ic_info_black_24dp)
                                    .setMessage(alertMsg)
                                    .setTitle(((MainActivity) target).getText(R.string.app_update))
                                    .setCancelable(false)
                                    .setPositiveButton(((MainActivity) target).getText(R.string.update), new ConfirmClickListener(this, 1))
                                    .setNegativeButton(((MainActivity) target).getText(R.string.no), new ConfirmClickListener(this, 0))
                                    .show();
                        }
                    }
                }
                // Status is requested only when no update flow took over and a session exists.
                if (canProceed) {
                    if (BridaVelSystem.session != null) {
                        BridaVelSystem.session.requestStatus();
                    }
                }
                return;
            }

            case 16:
                ((MainActivity) target).handleKeyEvent((KeyEvent) payload);
                return;

            case 17: {
                MainActivity chatActivity = (MainActivity) target;
                PendingCall chatCall = (PendingCall) payload;
                try {
                    // The soft keyboard is hidden from the last focused input before any dialog
                    // opens. With no focused input, nothing is hidden.
                    InputMethodManager imm = (InputMethodManager) DeviceHelper.mainActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    View focusedInput = MainActivity.focusedInput;
                    if (focusedInput != null) {
                        imm.hideSoftInputFromWindow(focusedInput.getWindowToken(), 0);
                    }
                    ChatDialog chatDialog = new ChatDialog(chatActivity);
                    // The dismiss listener receives this task and the dialog, so it can reach both
                    // the request and the dialog that showed it.
                    chatDialog.setOnDismissListener(new DialogDismissListener(this, chatDialog));
                    // Fills the fields common to both accepted call types. retryCount and the
                    // dialog's callType are set below according to the call type.
                    SessionState sessionState = new SessionState();
                    sessionState.statusCode = 1;
                    sessionState.flags = 1;
                    sessionState.startTime = System.currentTimeMillis();
                    sessionState.tokenId = BridaVelSystem.localUserId;
                    sessionState.deviceId = chatCall.peerId;
                    sessionState.deviceName = chatCall.peerName;
                    sessionState.uuid = chatCall.callId;
                    sessionState.priority = 1;
                    // Type 0 and type 10 are the only types handled. Type 0 uses retryCount 2,
                    // callType 1 and the autoAcceptDirect setting; type 10 uses retryCount 3,
                    // callType 3 and autoAcceptGroup. Any other type saves nothing and shows
                    // nothing.
                    byte type = chatCall.type;
                    if (type != 0) {
                        if (type == 10) {
                            sessionState.retryCount = 3;
                            chatDialog.callType = 3;
                            chatActivity.database.saveEvent(sessionState);

                            // With auto-accept on, the call is accepted and the chat opens with no
                            // prompt. Otherwise the app is brought to the front and the dialog
                            // asks, holding the call so the answer can act on it.
                            if (AppSettings.autoAcceptGroup) {
                                BridaVelSystem.acceptCall(chatCall);
                                chatActivity.openChat(chatCall);
                            } else {
                                DeviceHelper.bringAppToFront();
                                chatDialog.call = chatCall;
                                chatDialog.show();
                            }
                        }
                    } else {
                        sessionState.retryCount = 2;
                        chatDialog.callType = 1;
                        chatActivity.database.saveEvent(sessionState);
                        if (AppSettings.autoAcceptDirect) {
                            BridaVelSystem.acceptCall(chatCall);
                            chatActivity.openChat(chatCall);
                        } else {
                            DeviceHelper.bringAppToFront();
                            chatDialog.call = chatCall;
                            chatDialog.show();
                        }
                    }
                } catch (Exception exception) {
                    // Any failure is logged, including one while saving the event, so no chat or
                    // dialog appears for this request.
                    DeviceHelper.logException(exception);
                }
                return;
            }

            case 18: {
                PTTLayout pttLayout = (PTTLayout) target;
                PTTButton pttButton = pttLayout.pttButton;
                // Without a PTT button, the whole case is skipped, including the refresh at its
                // end.
                if (null != pttButton) {
                    // Clears any interruption left by an earlier busy state before the event is
                    // applied.
                    pttButton.interrupted = false;

                    Activity activity = (Activity) pttLayout.getContext();
                    TabBottomButton tabBottomButton = (TabBottomButton) activity.findViewById(R.id.BottomButtonPTT);
                    UUID resource = BridaVelSystem.deviceUuid;
                    CallEvent2 pttEvent = (CallEvent2) payload;
                    // Event types come in pairs: 0 and 4, 1 and 5, 3 and 7. Any other type changes
                    // nothing here except the refresh below.
                    switch (pttEvent.type) {
                        case 0:
                        case 4:
                            // The layout is shown only for the selected call, only when the bottom
                            // PTT button is not visible, and only when the event comes from
                            // another user.
                            if (pttEvent.call.selected && tabBottomButton.getVisibility() != View.VISIBLE
                                    && !pttEvent.userId.equals(resource)) {
                                pttLayout.show();
                            }
                            break;
                        case 1:
                        case 5:
                            if (pttEvent.call.selected) {
                                // Also brings the app to the front when the bringToFrontOnCall
                                // setting is on and the event comes from another user.
                                if (AppSettings.bringToFrontOnCall && !pttEvent.userId.equals(resource)) {
                                    DeviceHelper.bringAppToFront();
                                }
                                if (tabBottomButton.getVisibility() != View.VISIBLE && !pttEvent.userId.equals(resource)) {
                                    pttLayout.show();
                                }
                            }
                            break;
                        case 3:
                        case 7:
                            if (pttEvent.call.selected) {
                                // Shows the layout when it is in mode 0 with no call id. An active
                                // layout plays notification sound 12.
                                if (pttLayout.mode == 0 && pttLayout.callId == null) {
                                    pttLayout.show();
                                }
                                if (pttLayout.active) {
                                    SoundManager.playNotification(12);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Refreshes for every event type, handled or not.
                    pttLayout.refresh();
                }
                return;
            }

            case 19: {
                PTTLayout activePttLayout = (PTTLayout) target;
                try {
                    // An ongoing talk is finished with false before its call id, peer and timer
                    // fields are replaced by the new one.
                    if (activePttLayout.active) {
                        activePttLayout.finishTalk(false);
                    }
                    ChannelMessage channelMessage = (ChannelMessage) payload;
                    activePttLayout.callId = channelMessage.callId;
                    activePttLayout.peerName = channelMessage.peerName;
                    activePttLayout.peerId = channelMessage.peerId;
                    activePttLayout.active = true;
                    activePttLayout.timer = new Timer();
                    // A fresh timer runs a DispatchTask with code 3 on the layout, first at once
                    // and then every 1000 ms.
                    activePttLayout.timer.scheduleAtFixedRate(new DispatchTask(activePttLayout, 3), 0L, 1000L);
                    Activity activity = (Activity) activePttLayout.getContext();
                    TabBottomButton callButton = (TabBottomButton) activity.findViewById(R.id.BottomButtonPTT);
                    // The layout is shown only when the bottom PTT button is not visible.
                    if (callButton.getVisibility() != View.VISIBLE) {
                        activePttLayout.show();
                    }
                } catch (Exception exception) {
                    // A failure is logged, and the layout keeps whatever fields were already set
                    // before it.
                    DeviceHelper.logException(exception);
                }
                return;
            }

            case 20: {
                ActiveCall call = ((CallRemovedEvent) payload).call;
                UUID uuid = call.ownerId;
                // A removed call without an owner refreshes nothing. Otherwise the owner's row in
                // the device table is redrawn if it exists.
                if (uuid != null) {
                    SubscribersActivity sa = (SubscribersActivity) target;
                    WorkflowView item = SubscribersActivity.findViewByUuid(uuid, sa.deviceTable);
                    if (item != null) {
                        item.refreshState();
                    }
                }
                return;
            }

            case 21: {
                SubscriberStatus status = (SubscriberStatus) payload;
                UUID subscriber = status.subscriberId;
                SubscribersActivity subscribersActivity = (SubscribersActivity) target;
                // Looks in the device table first and falls back to the group table when the
                // subscriber has no device row.
                WorkflowView workflowDefault = SubscribersActivity.findViewByUuid(subscriber, subscribersActivity.deviceTable);
                if (workflowDefault == null) {
                    workflowDefault = SubscribersActivity.findViewByUuid(status.subscriberId, subscribersActivity.groupTable);
                }
                if (workflowDefault != null) {
                    byte subscriberState = status.state;
                    boolean pttActive = false;
                    // Any state other than 1 clears the badge. State 1 changes the row only when
                    // it is marked swiped.
                    if (subscriberState != 1) {
                        workflowDefault.showBadge = false;
                    } else if (workflowDefault.swiped) {
                        // skipped while the PTT button is pressed
                        if (DeviceHelper.mainActivity != null) {
                            PTTLayout mainPttLayout = MainActivity.pttLayout;
                            if (mainPttLayout != null) {
                                PTTButton mainPttButton = mainPttLayout.pttButton;
                                if (mainPttButton != null) {
                                    // pttActive stays false when the main activity, its PTT layout
                                    // or its button is missing, so the badge is then set.
                                    pttActive = mainPttButton.pressed;
                                }
                            }
                        }
                        if (!pttActive) {
                            workflowDefault.showBadge = true;

                            try {
                                // Pauses the running thread for 300 ms before releaseHold. An
                                // interrupt only shortens the pause.
                                Thread.sleep(300L);
                            } catch (InterruptedException ignored) {
                            }

                            workflowDefault.releaseHold();
                        }
                    }

                    // Every row that was found is redrawn, whichever branch ran.
                    workflowDefault.refreshState();
                }
                return;
            }

            case 22: {
                // call events: refresh the row of the subscriber or group concerned
                CallEvent2 presenceEvent = (CallEvent2) payload;
                SubscribersActivity subscribersActivity = (SubscribersActivity) target;
                // Event types come in pairs. 0 to 3 with 11 to 14 refresh a device row, 4 to 7
                // with 15 to 18 refresh a group row by the call's peerId, and 9 and 10 go through
                // all active calls. Type 8 and unlisted types do nothing.
                switch (presenceEvent.type) {
                    case 0:
                    case 11: {
                        // Focus is saved in the start cases (0/11 and 4/15) and restored in the
                        // end cases (3/14 and 7/18).
                        subscribersActivity.focusedView = subscribersActivity.getCurrentFocus();
                        // The row to refresh belongs to the other side of the call. When this
                        // device owns the call, the peer's id is used; otherwise the owner's.
                        UUID uuid = BridaVelSystem.deviceUuid.equals(presenceEvent.call.ownerId)
                                ? presenceEvent.call.peerId
                                : presenceEvent.call.ownerId;
                        TableLayout deviceTable = subscribersActivity.deviceTable;
                        WorkflowView workflowPtt = SubscribersActivity.findViewByUuid(uuid, deviceTable);
                        if (workflowPtt != null) {
                            workflowPtt.refreshState();
                        }
                        break;
                    }

                    case 1:
                    case 12: {
                        UUID resolvedUuid1 = BridaVelSystem.deviceUuid.equals(presenceEvent.call.ownerId)
                                ? presenceEvent.call.peerId
                                : presenceEvent.call.ownerId;
                        WorkflowView workflowRing = SubscribersActivity.findViewByUuid(resolvedUuid1, subscribersActivity.deviceTable);
                        if (workflowRing != null) {
                            workflowRing.refreshState();
                        }
                        break;
                    }

                    case 2:
                    case 13: {
                        UUID resolvedUuid2 = BridaVelSystem.deviceUuid.equals(presenceEvent.call.ownerId)
                                ? presenceEvent.call.peerId
                                : presenceEvent.call.ownerId;
                        WorkflowView workflowRing2 = SubscribersActivity.findViewByUuid(resolvedUuid2, subscribersActivity.deviceTable);
                        if (workflowRing2 != null) {
                            workflowRing2.refreshState();
                        }
                        break;
                    }

                    case 3:
                    case 14: {
                        UUID resolvedUuid3 = BridaVelSystem.deviceUuid.equals(presenceEvent.call.ownerId)
                                ? presenceEvent.call.peerId
                                : presenceEvent.call.ownerId;
                        WorkflowView workflowEnd = SubscribersActivity.findViewByUuid(resolvedUuid3, subscribersActivity.deviceTable);
                        if (workflowEnd != null) {
                            workflowEnd.refreshState();
                        }
                        subscribersActivity.restoreFocus();
                        break;
                    }

                    case 4:
                    case 15: {
                        subscribersActivity.focusedView = subscribersActivity.getCurrentFocus();
                        WorkflowView workflowGroupTx = SubscribersActivity.findViewByUuid(presenceEvent.call.peerId, subscribersActivity.groupTable);
                        if (workflowGroupTx != null) {
                            workflowGroupTx.refreshState();
                        }
                        break;
                    }

                    case 5:
                    case 16: {
                        WorkflowView workflowGroupRx = SubscribersActivity.findViewByUuid(presenceEvent.call.peerId, subscribersActivity.groupTable);
                        if (workflowGroupRx != null) {
                            workflowGroupRx.refreshState();
                        }
                        break;
                    }

                    case 6:
                    case 17: {
                        WorkflowView workflowGroup = SubscribersActivity.findViewByUuid(presenceEvent.call.peerId, subscribersActivity.groupTable);
                        if (workflowGroup != null) {
                            workflowGroup.refreshState();
                        }
                        break;
                    }

                    case 7:
                    case 18: {
                        WorkflowView workflowGroupEnd = SubscribersActivity.findViewByUuid(presenceEvent.call.peerId, subscribersActivity.groupTable);
                        if (workflowGroupEnd != null) {
                            workflowGroupEnd.refreshState();
                        }
                        subscribersActivity.restoreFocus();
                        break;
                    }

                    case 9:
                    case 10: {
                        WorkflowView workflowPublic = null;
                        // For each active call, type 3 looks up the event call's peerId in the
                        // group table and type 1 looks up the resolved id in the device table. For
                        // any other type, the row found in the previous iteration, if any, is
                        // refreshed again.
                        for (ActiveCall activeCallPublic : (Collection<ActiveCall>) BridaVelSystem.activeCalls.values()) {
                            byte activeType = activeCallPublic.type;
                            if (activeType == 3) {
                                workflowPublic = SubscribersActivity.findViewByUuid(
                                        presenceEvent.call.peerId, subscribersActivity.groupTable);
                            } else if (activeType == 1) {
                                UUID resolvedUuidPublic = BridaVelSystem.deviceUuid.equals(presenceEvent.call.ownerId)
                                        ? presenceEvent.call.peerId
                                        : presenceEvent.call.ownerId;
                                workflowPublic = SubscribersActivity.findViewByUuid(resolvedUuidPublic, subscribersActivity.deviceTable);
                            }
                            if (workflowPublic != null) {
                                workflowPublic.refreshState();
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
                return;
            }

            case 23: {
                // payload is the connection state text
                String stateKey = (String) payload;
                // On disconnect, the rows of type 1 calls (by ownerId, device table) and type 3
                // calls (by peerId, group table) have all seven status flags cleared and are
                // redrawn. Then the offline panel replaces the online panel.
                if (stateKey == "Disconnected") {
                    for (ActiveCall call2 : (Collection<ActiveCall>) BridaVelSystem.activeCalls.values()) {
                        if (call2.type == 1) {
                            SubscribersActivity subscribersActivity = (SubscribersActivity) target;
                            WorkflowView view = SubscribersActivity.findViewByUuid(
                                    call2.ownerId, subscribersActivity.deviceTable);
                            if (view != null) {
                                view.busy = false;
                                view.assigned = false;
                                view.urgent = false;
                                view.waiting = false;
                                view.pendingApproval = false;
                                view.enRoute = false;
                                view.emptyTarget = false;
                                view.invalidate();
                            }
                        }
                        if (call2.type == 3) {
                            SubscribersActivity subscribersActivity = (SubscribersActivity) target;
                            WorkflowView groupView = SubscribersActivity.findViewByUuid(
                                    call2.peerId, subscribersActivity.groupTable);
                            if (groupView != null) {
                                groupView.busy = false;
                                groupView.assigned = false;
                                groupView.urgent = false;
                                groupView.waiting = false;
                                groupView.pendingApproval = false;
                                groupView.enRoute = false;
                                groupView.emptyTarget = false;
                                groupView.invalidate();
                            }
                        }
                    }
                    ((SubscribersActivity) target).onlinePanel.setVisibility(View.INVISIBLE);
                    ((SubscribersActivity) target).offlinePanel.setVisibility(View.VISIBLE);
                    return;
                }

                // On connect, the online panel is shown again. When isOtherDevice is true,
                // DeferredAction 4 is posted to the activity's handler, or skipped if there is no
                // handler; otherwise the layout is rebuilt at once. Any other text changes
                // nothing.
                if (stateKey == "Connected") {
                    ((SubscribersActivity) target).onlinePanel.setVisibility(View.VISIBLE);
                    ((SubscribersActivity) target).offlinePanel.setVisibility(View.INVISIBLE);
                    boolean isOtherDevice = DeviceHelper.isOtherDevice();
                    if (isOtherDevice) {
                        Handler handler = ((SubscribersActivity) target).handler;
                        if (handler != null) {
                            handler.post(new DeferredAction(4));
                        }
                    } else {
                        ((SubscribersActivity) target).rebuildLayout();
                    }
                }
                return;
            }

            case 24: {
                ActiveCall deviceCall2 = ((CallAddedEvent) payload).call;
                byte callType = deviceCall2.type;
                // Only added calls of type 0 or 1 refresh a row: the owner's row in the device
                // table, if it exists.
                if (callType == 0 ||
                        callType == 1) {
                    SubscribersActivity subscribersActivity = (SubscribersActivity) target;
                    WorkflowView workflowActive = SubscribersActivity.findViewByUuid(
                            deviceCall2.ownerId, subscribersActivity.deviceTable);
                    if (workflowActive != null) {
                        workflowActive.refreshState();
                    }
                }
                return;
            }

            case 25: {
                // The "call ended" toast names the call's displayName and appears only when the
                // call was not held.
                if (!((CallRemovedEvent) payload).call.held) {
                    VideoLayout videoLayout = (VideoLayout) target;
                    Activity activity = (Activity) videoLayout.getContext();
                    String format = videoLayout.getResources().getString(R.string.call_ended, ((CallRemovedEvent) payload).call.displayName);
                    DeviceHelper.showStyledToast(activity, format, Toast.LENGTH_LONG);
                }
                // The video view is torn down only when the removed call equals the current
                // session. It is hidden and stopped, the orientation is set back through
                // setScreenOrientation with false, and the video tab button is hidden when the
                // root view has one.
                if (((CallRemovedEvent) payload).call.equals(VideoLayout.currentSession)) {
                    VideoLayout videoLayout2 = (VideoLayout) target;
                    videoLayout2.setVisibility(View.GONE);
                    videoLayout2.stop();
                    Activity activity = (Activity) videoLayout2.getContext();
                    DeviceHelper.setScreenOrientation(activity, false);
                    TabBottomButton tabBtn = (TabBottomButton) ((VideoLayout) target).getRootView().findViewById(R.id.video_button);
                    if (tabBtn != null) {
                        tabBtn.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }

            case 26: {
                VideoLayout videoLayout = (VideoLayout) target;
                // Without a PTT button, the event is ignored before the session is even compared.
                if (videoLayout.pttButton == null) {
                    return;
                }
                ActiveCall call3 = ((CallEvent2) payload).call;
                ActiveCall session = VideoLayout.currentSession;
                // only events of the call shown in this layout are handled
                if (null != session &&
                        call3.callId.equals(session.callId)) {
                    // The current session is replaced by the event's call object, so the rotation
                    // and resolution read below come from this event.
                    VideoLayout.currentSession = call3;
                    // Own events are detected by comparing the event's userId with the local user
                    // id.
                    UUID resource = BridaVelSystem.localUserId;
                    CallEvent2 videoEvent = (CallEvent2) payload;
                    UUID peerIdentifier = videoEvent.userId;
                    switch (videoEvent.type) {
                        // Types 11 and 15 show a hidden layout, but only for another user's event.
                        case 11:
                        case 15:
                            if (videoLayout.getVisibility() != View.VISIBLE && !peerIdentifier.equals(resource)) {
                                videoLayout.show();
                            }
                            break;

                        case 12:
                        case 16:
                            if (AppSettings.bringToFrontOnCall && !peerIdentifier.equals(resource)) {
                                DeviceHelper.bringAppToFront();
                            }
                            if (videoLayout.getVisibility() != View.VISIBLE && !peerIdentifier.equals(resource)) {
                                videoLayout.show();
                            }
                            // When this user is the one sending, only transmitting is set and the
                            // layout keeps its stored sizes.
                            if (peerIdentifier.equals(resource)) {
                                VideoManager.setTransmitting(Boolean.TRUE);
                                break;
                            }
                            // For another user, the session's rotation and resolution are stored
                            // as the last video width and height before the layout is updated.
                            videoLayout.lastVideoWidth = VideoLayout.currentSession.rotation;
                            videoLayout.lastVideoHeight = VideoLayout.currentSession.resolution;
                            VideoManager.setTransmitting(Boolean.FALSE);
                            // The camera check and the layout update run while holding the
                            // layout's lock, so other code that synchronizes on it cannot run
                            // between them.
                            synchronized (videoLayout.lock) {
                                if (videoLayout.hasActiveCamera()) {
                                    videoLayout.updateLayout();
                                }
                            }
                            break;

                        case 13:
                        case 17:
                            if (peerIdentifier.equals(resource)) {
                                VideoManager.setTransmitting(Boolean.FALSE);
                                break;
                            }
                            synchronized (videoLayout.lock) {
                                if (videoLayout.hasActiveCamera()) {
                                    videoLayout.updateLayout();
                                }
                            }
                            break;

                        case 14:
                            VideoManager.setTransmitting(Boolean.FALSE);
                            // Type 14 hides the layout only when savedPeerType is 0. Type 18 also
                            // hides it when forced is set, and then clears forced.
                            if (videoLayout.savedPeerType == 0) {
                                videoLayout.hide();
                            }
                            break;

                        case 18:
                            VideoManager.setTransmitting(Boolean.FALSE);
                            if (videoLayout.savedPeerType == 0 || videoLayout.forced) {
                                videoLayout.hide();
                            }
                            videoLayout.forced = false;
                            break;

                        default:
                            break;
                    }

                    // The buttons are updated for every event of the shown call, including
                    // unlisted types.
                    videoLayout.updateButtons();
                }
                return;
            }

            case 27: {
                ProgressBar progressBar = ((AutoUpdateActivity) target).progressBar;
                DownloadProgressEvent progressEvent = (DownloadProgressEvent) payload;
                progressBar.setProgress(progressEvent.percent);

                // download complete: install the package
                if ((DeviceHelper.updateState = progressEvent.percent) == 100) {
                    NotificationHelper2.setLed("", false);
                    File externalFilesDir = DeviceHelper.applicationContext.getExternalFilesDir(null);
                    // The package is read from a fixed folder and file name under the app's
                    // external files directory.
                    String absolutePath = externalFilesDir.getAbsolutePath() + File.separator + "InstallPackges";
                    String apkFileName = "BridaVel.apk";
                    File apkFile = new File(absolutePath, apkFileName);
                    // The service's installing flag is set before the installer is called.
                    BridaVelService.installing = true;
                    ApkInstaller.install(apkFile);
                }
                return;
            }

            case 28: {
                byte state2 = ((SubscriberStatus) payload).state;
                PTTButton pttButton = (PTTButton) target;
                // Only state 1 interrupts a pressed button. It then waits 300 ms on the running
                // thread and releases the button; any other state only redraws it.
                if (state2 == 1) {
                    if (pttButton.pressed) {
                        pttButton.interrupted = true;

                        try {
                            Thread.sleep(300L);
                        } catch (InterruptedException ignored) {
                        }

                        pttButton.release();
                    }
                }
                pttButton.invalidate();
                return;
            }

            default: {
                // start the download: request the first chunk of the file
                AudioDownloadDialog dialog2 = (AudioDownloadDialog) target;
                // Resets the received count and takes the total from the request size. The
                // progress bar's maximum is set to that total.
                dialog2.bytesReceived = 0;
                dialog2.totalBytes = ((MediaRequest) payload).size;
                dialog2.positionText.setText(dialog2.activity.getResources().getString(R.string.downloading_file));
                dialog2.progressBar.setMax(dialog2.totalBytes);
                // The first request asks for at most one chunk. Example: a chunk size of 4096 and
                // a size of 10000 asks for 4096 bytes, a size of 1000 asks for 1000, and a size of
                // 0 sends nothing.
                int bytesToFetch = Math.min(dialog2.chunkSize, dialog2.totalBytes - dialog2.bytesReceived);
                if (bytesToFetch > 0) {
                    String fileId = dialog2.fileId;
                    ClientSession clientSession = BridaVelSystem.session;
                    // Without a session, no request is sent and the dialog stays at zero received
                    // bytes.
                    if (clientSession != null) {
                        // The request is built with the fixed values 69 and 0 and mode 1, and
                        // carries the file id and the byte count.
                        ControlMessage controlMessage = new ControlMessage(69, (byte) 0);
                        controlMessage.mode = 1;
                        controlMessage.fileId = fileId;
                        controlMessage.size = bytesToFetch;
                        clientSession.sendEvent(controlMessage);
                    }
                }
                return;
            }
        }
    }
}
