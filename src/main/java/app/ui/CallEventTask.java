/*
 * Runs one of two UI-side jobs picked by the constructor used, and mode records which one. In mode
 * 0 it reacts to a call event by its numeric type: it saves session records through the activity's
 * database, sets LED notices and posts talk-start and talk-stop events, and writes stop times for
 * ended calls. In mode 1 it shows a hold toast, marks the call as held and stores state 3 for it.
 * All fields are final and set once, and run only reads them, casting payload and target to the
 * types that match the mode.
 */
package app.ui;

import app.fleet.call.ActiveCall;
import app.fleet.call.ConferenceCall;
import app.welsafen.TourRecord;
import app.welsafen.UserStatus;
import app.settings.AppSettings;
import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;
import com.bridavel.client.audiovideo.SoundManager;
import device.hardware.DeviceHelper;
import app.events.CallEndedEvent;
import app.events.CallEvent2;

public final class CallEventTask implements Runnable {

    public final MainActivity activity;
    /**
     * Holds a CallEvent2 in mode 0 and a CallEndedEvent in mode 1; run casts it to the type that
     * matches the mode.
     */
    public final Object payload;
    /**
     * Holds a ConferenceCall in mode 0 and a MainActivity in mode 1, which supplies resources and
     * the database there.
     */
    public final Object target;
    // 0: handles a call event, 1: shows the hold notice
    public final int mode;

    public CallEventTask(
            MainActivity activity,
            CallEvent2 event,
            ConferenceCall target
    ) {
        mode = 0;
        this.activity = activity;
        this.payload = event;
        this.target = target;
    }

    /**
     * The arguments are swapped on storage: uiActivity becomes activity, which the toast is shown
     * on, while the first activity becomes target, whose resources and database are used.
     */
    public CallEventTask(
            MainActivity activity,
            MainActivity uiActivity,
            CallEndedEvent event
    ) {
        mode = 1;
        this.activity = uiActivity;
        this.payload = event;
        this.target = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Every mode-0 step sits in this try, so a bad cast or a null deviceId is logged
                // through DeviceHelper.logException rather than thrown out of run.
                try {
                    CallEvent2 event = (CallEvent2) payload;
                    int eventType = event.type;

                    switch (eventType) {
                        // Types 0 and 11 start a session record; the local device and remote
                        // devices fill its peer fields from different sources below.
                        case 0:
                        case 11:
                            SessionState session = new SessionState();

                            // For example, call type 11 gives retryCount 11, while call type 12
                            // falls to 10.
                            if (event.call.type == 11) {
                                session.retryCount = 11;
                            } else {
                                session.retryCount = 10;
                            }

                            session.flags = 1;
                            session.startTime = System.currentTimeMillis();
                            session.tokenId = BridaVelSystem.localUserId;
                            session.uuid = event.call.sessionId;
                            session.priority = 1;
                            session.statusCode = 1;

                            // A call from this device gets statusCode 2 and takes its peer name
                            // and id from the call; a call from another device takes them from the
                            // event and plays notification sound 5.
                            if (event.deviceId.equals(BridaVelSystem.deviceUuid)) {
                                session.statusCode = 2;

                                ActiveCall call = ((CallEvent2) payload).call;
                                session.groupName = call.peerName;
                                session.deviceId = call.peerId;

                                UserStatus status = (UserStatus)
                                        BridaVelSystem.dataStore.users.get(
                                                ((CallEvent2) payload).call.peerId
                                        );

                                // When the peer has no entry in the users map, groupId keeps
                                // whatever default SessionState gives it.
                                if (status != null) {
                                    session.groupId = status.userId;
                                }
                            } else {
                                session.groupId = event.userId;
                                session.deviceId = event.deviceId;
                                session.groupName = event.peerName;

                                SoundManager.playNotification(5);
                            }

                            // Saved only after every field above is set, so the stored row
                            // reflects the origin check.
                            activity.database.saveEvent(session);
                            break;

                        // Talk-start types use fixed LED code 1101 when this device is the source
                        // and 1102 when another device is.
                        case 1:
                        case 5:
                        case 12:
                        case 16:
                            if (event.deviceId.equals(BridaVelSystem.deviceUuid)) {
                                NotificationHelper2.notifyLed(1101);
                            } else {
                                NotificationHelper2.notifyLed(1102);
                            }

                            // Posted whatever the origin; only the LED code and the broadcast
                            // depend on it.
                            BridaVelSystem.postCallEvent(event);

                            // V69 devices are told when another user starts talking
                            if (BridaVelSystem.getDeviceName().contains("V69")
                                    && !event.deviceId.equals(
                                    BridaVelSystem.deviceUuid
                            )) {
                                DeviceHelper.sendDmrBroadcast(
                                        "com.corget.start.receive"
                                );
                            }
                            break;

                        // Talk-stop types refresh the LED from current state instead of setting a
                        // fixed code.
                        case 2:
                        case 6:
                        case 13:
                        case 17:
                            NotificationHelper2.updateLedStatus();
                            BridaVelSystem.postCallEvent(event);

                            // V69 devices are told when another user stops talking
                            if (BridaVelSystem.getDeviceName().contains("V69")
                                    && !event.deviceId.equals(
                                    BridaVelSystem.deviceUuid
                            )) {
                                DeviceHelper.sendDmrBroadcast(
                                        "com.corget.stop.receive"
                                );
                            }
                            break;

                        // End types write the current time as the stop time for the call's
                        // sessionId, with code 12.
                        case 3:
                        case 14:
                            activity.database.setStopTime(
                                    event.call.sessionId,
                                    12,
                                    System.currentTimeMillis()
                            );
                            break;

                        // Unlike types 0 and 11, every peer field here comes from the event and
                        // its call, whatever the origin; only statusCode changes for this device.
                        case 4:
                        case 15:
                            session = new SessionState();

                            // This tests call type 12, not 11 as the start case does, so call type
                            // 11 gets retryCount 10 here.
                            if (event.call.type == 12) {
                                session.retryCount = 11;
                            } else {
                                session.retryCount = 10;
                            }

                            session.statusCode = 1;
                            session.flags = 1;
                            session.startTime = System.currentTimeMillis();
                            session.tokenId = BridaVelSystem.localUserId;
                            session.uuid = event.call.sessionId;
                            session.userId = event.call.peerId;
                            session.priority = 1;
                            session.deviceId = event.deviceId;
                            session.groupId = event.userId;
                            session.groupName = event.call.displayName;
                            session.userName = event.call.peerName;

                            // deviceId was copied from event.deviceId above, so this is the same
                            // origin test the other cases use.
                            if (session.deviceId.equals(
                                    BridaVelSystem.deviceUuid
                            )) {
                                session.statusCode = 2;
                            }

                            activity.database.saveEvent(session);
                            break;

                        // Same stop-time write as types 3 and 14, followed by a volume restore
                        // when the event came from another device.
                        case 7:
                        case 18:
                            activity.database.setStopTime(
                                    event.call.sessionId,
                                    12,
                                    System.currentTimeMillis()
                            );

                            if (!((CallEvent2) payload).deviceId.equals(
                                    BridaVelSystem.deviceUuid
                            )) {
                                // Looks up the group by the peerId of target, so target must be
                                // the ConferenceCall passed in mode 0.
                                TourRecord tour =
                                        (TourRecord) BridaVelSystem.dataStore.groups
                                                .get(
                                                        ((ConferenceCall) target).peerId
                                                );

                                if (tour != null) {
                                    if (tour.priority > 0) {
                                        // The restore happens only when the group exists, its
                                        // priority is above zero and volumeRestoreMode is zero or
                                        // more; for example, priority 0 leaves the volume
                                        // unchanged.
                                        if (AppSettings.volumeRestoreMode >= 0) {
                                            DeviceHelper.setStreamVolumePercent(
                                                    AppSettings.restoreVolumePercent,
                                                    3
                                            );
                                        }
                                    }
                                }
                            }

                            // The LED is refreshed for types 7 and 18 from either origin.
                            NotificationHelper2.updateLedStatus();
                            break;
                    }

                    // Types 20 and 21 have no case in the switch above, so they reach this check
                    // untouched and show the target call with false.
                    eventType = ((CallEvent2) payload).type;

                    if (eventType == 20 || eventType == 21) {
                        MainActivity.callController.showCall(
                                (ConferenceCall) target,
                                false
                        );
                    }
                } catch (Exception e) {
                    DeviceHelper.logException(e);
                }
                // Returns so that mode 0 never falls into the mode-1 branch.
                return;

            // Mode 1 runs outside any try, so an exception from the toast, the casts or the
            // database reaches whatever runs this task. After the toast it sets held on the call
            // and stores state 3 under its callId.
            case 1:
                // The hold text is formatted with peerName when this device owns the call and with
                // displayName otherwise.
                DeviceHelper.showStyledToast(
                        activity,
                        ((MainActivity) target).getResources()
                                .getString(
                                        R.string.str_part_at_hold,
                                        ((CallEndedEvent) payload).call
                                                .ownerId.equals(
                                                BridaVelSystem.deviceUuid
                                        ) ? ((CallEndedEvent) payload).call
                                                .peerName :
                                                ((CallEndedEvent) payload).call
                                                        .displayName
                                ),
                        1
                );

                ((CallEndedEvent) payload).call.held = true;

                ((MainActivity) target).database.setEstate(
                        ((CallEndedEvent) payload).call.callId,
                        3
                );
                break;
        }
    }
}
