/*
 * Runnable that applies one event payload to one of five groups of static status views, chosen by
 * kind: 0 for StatusDispatcher, 1 for OverlayHud, 2 for ScanStatusDisplay, 3 for UiEventRelay and
 * any other value for StatusEventRelay. Each group follows the same rules: a String payload
 * restores the idle title and status text, alarm payloads reflect BridaVelSystem.sosActive, device
 * codes 10 and 12 refresh the title, and call payloads change labels by event type. Each group
 * keeps its own static id of the call on display, which some call types set, others must match and
 * reset types clear. Every update sits inside a try that swallows exceptions, so a failure keeps
 * earlier writes and skips the rest.
 */
package app.statusview;

import app.fleet.call.ActiveCall;
import app.settings.AppSettings;
import app.ui.NotificationHelper2;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import device.hardware.DeviceHelper;
import app.events.AlarmEvent;
import app.events.CallEvent2;
import app.events.DeviceEvent;
import app.events.AlarmClearedEvent;

import java.util.UUID;

/**
 * The targets are Android widgets, so run() must execute on the thread that owns them, which is
 * why StatusDispatcher hands each task to its Handler instead of calling run() directly.
 */
public final class StatusUpdateTask
implements Runnable {
    /**
     * Chooses the view group in run(): 0 to 3 name specific groups, and every other value,
     * negative ones included, falls to the StatusEventRelay branch.
     */
    public final int kind;
    /**
     * Its runtime type picks the branch in each group; a null or unrecognised object fails every
     * instanceof test and leaves all views unchanged.
     */
    public final Object payload;

    /**
     * The argument order is payload then kind, the reverse of the field order; StatusDispatcher
     * calls it as (event, 0).
     */
    public StatusUpdateTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Updates the OverlayHud labels. Payloads are tested in a fixed order: String, then AlarmEvent
     * or AlarmClearedEvent, then DeviceEvent, then CallEvent2. A null payload or any other type matches
     * none of them and changes nothing.
     */
    private final void applyToStatusViews() {
        // UI updates are best-effort; any failure is silently ignored
        try {
            // Any String payload, whatever its content, returns OverlayHud to idle: idle title
            // from AppSettings, online or offline text from BridaVelSystem.isConnected(), and the
            // tracked call id reset.
            if (this.payload instanceof String) {
                OverlayHud.primaryLabel.setText(AppSettings.getIdleTitle());
                OverlayHud.secondaryLabel.setText(BridaVelSystem.isConnected().booleanValue()
                        ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online)
                        : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline));
                // The id is reset only after both labels are written, so if isConnected() returns
                // null and unboxing throws, the catch leaves the previous call id still tracked.
                OverlayHud.emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                return;
            }
            if (this.payload instanceof AlarmEvent || this.payload instanceof AlarmClearedEvent) {
                // AlarmEvent and AlarmClearedEvent both just re-read the global sosActive flag, so
                // the label shows SOS or a blank string by current state, not by which event
                // arrived.
                OverlayHud.tertiaryLabel.setText(BridaVelSystem.sosActive ? "SOS" : "");
                return;
            }
            if (this.payload instanceof DeviceEvent) {
                short code = ((DeviceEvent) this.payload).code;
                // Only device codes 10 and 12 refresh the title; every other code returns with no
                // change, and this branch never touches the secondary label.
                if (code != 10 && code != 12) {
                    return;
                }
                OverlayHud.primaryLabel.setText(AppSettings.getIdleTitle());
                return;
            }
            if (!(this.payload instanceof CallEvent2)) return;
            CallEvent2 callEvent2 = (CallEvent2) this.payload;
            // Types are matched in pairs differing by 11 (1 and 12, 2 and 13, 5 and 16, 6 and 17,
            // 9 and 20, 10 and 21) plus the reset group 3, 7, 14 and 18; any other value reaches
            // default and changes nothing.
            byte kind = callEvent2.type;
            // text is the event's own peerName, separate from activeCall.peerName; in this group
            // only the non-local branches of types 1/12 and 9/20 display it.
            String text = callEvent2.peerName;
            UUID userId = callEvent2.userId;
            ActiveCall activeCall = callEvent2.call;
            switch (kind) {
                case 1:
                case 12:
                    // Types 1 and 12 act only on the call already tracked. Example: tracked id A
                    // and an event for call A from the local user who owns it sets
                    // activeCall.peerName with the to-answer text; the same event for call B
                    // changes nothing.
                    if (OverlayHud.emptyId.equals(activeCall.callId)) {
                        // For the local user the title is the call's peerName when that user owns
                        // the call and displayName otherwise; a null userId throws here and the
                        // catch skips the whole update.
                        if (userId.equals(BridaVelSystem.localUserId)) {
                            OverlayHud.primaryLabel.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                            OverlayHud.secondaryLabel.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                            break;
                        }
                        OverlayHud.primaryLabel.setText(text);
                        OverlayHud.secondaryLabel.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                    }
                    break;
                case 2:
                case 13:
                    // Types 2 and 13 pick the title by the call's owner rather than the event's
                    // user: a call owned locally shows peerName, any other shows displayName, and
                    // the secondary label is always the call-sent text.
                    if (OverlayHud.emptyId.equals(activeCall.callId)) {
                        if (activeCall.ownerId.equals(BridaVelSystem.localUserId)) {
                            OverlayHud.primaryLabel.setText(activeCall.peerName);
                        } else {
                            OverlayHud.primaryLabel.setText(activeCall.displayName);
                        }
                        OverlayHud.secondaryLabel.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                    }
                    break;
                case 3:
                case 7:
                case 14:
                case 18:
                    // Reset types need no matching id and clear tracking first, before any label
                    // write, so tracking is cleared even if the connection text cannot be built
                    // afterwards.
                    OverlayHud.emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                    OverlayHud.primaryLabel.setText(AppSettings.getIdleTitle());
                    OverlayHud.secondaryLabel.setText(BridaVelSystem.isConnected().booleanValue()
                            ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online)
                            : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline));
                    break;
                case 5:
                case 16:
                    // Types 5 and 16 gate on the tracked id like 1 and 12, but both user branches
                    // title with activeCall.peerName and never use displayName or the event's
                    // text.
                    if (OverlayHud.emptyId.equals(activeCall.callId)) {
                        if (userId.equals(BridaVelSystem.localUserId)) {
                            OverlayHud.primaryLabel.setText(activeCall.peerName);
                            OverlayHud.secondaryLabel.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                            break;
                        }
                        OverlayHud.primaryLabel.setText(activeCall.peerName);
                        OverlayHud.secondaryLabel.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                    }
                    break;
                case 6:
                case 17:
                    // Types 6 and 17 need the tracked id to match and then show the call's
                    // peerName with the call-sent text, whoever the user or owner is.
                    if (OverlayHud.emptyId.equals(activeCall.callId)) {
                        OverlayHud.primaryLabel.setText(activeCall.peerName);
                        OverlayHud.secondaryLabel.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                    }
                    break;
                case 9:
                case 20:
                    // Types 9 and 20 adopt the event's call without checking the previous id,
                    // replacing any call on display; later 1/12, 2/13, 5/16 and 6/17 events must
                    // carry this id to update. A null call throws here before anything changes.
                    OverlayHud.emptyId = activeCall.callId;
                    if (userId.equals(BridaVelSystem.localUserId)) {
                        OverlayHud.primaryLabel.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                        OverlayHud.secondaryLabel.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                        break;
                    }
                    OverlayHud.primaryLabel.setText(text);
                    OverlayHud.secondaryLabel.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                    break;
                case 10:
                case 21:
                    // Types 10 and 21 also adopt the call unconditionally, then label as 5 and 16
                    // do, with the call's peerName in both user branches.
                    OverlayHud.emptyId = activeCall.callId;
                    if (userId.equals(BridaVelSystem.localUserId)) {
                        OverlayHud.primaryLabel.setText(activeCall.peerName);
                        OverlayHud.secondaryLabel.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                        break;
                    }
                    OverlayHud.primaryLabel.setText(activeCall.peerName);
                    OverlayHud.secondaryLabel.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                    break;
                default:
                    break;
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Same event rules as applyToStatusViews, applied to ScanStatusDisplay, except that the idle
     * footer comes from buildStatusText(), alarms toggle a status bar icon, device code 11 with
     * action 0 refreshes the footer, the acknowledged footer appends the event's peerName, and
     * adopting a call also calls DeviceHelper.bringAppToFront().
     */
    private final void applyToPanelViews() {
        // UI updates are best-effort; any failure is silently ignored
        try {
            if (this.payload instanceof String) {
                ScanStatusDisplay.headerText.setText(AppSettings.getIdleTitle());
                ScanStatusDisplay.footerText.setText(ScanStatusDisplay.buildStatusText());
                ScanStatusDisplay.emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                // The String branch is the only place in this class that calls
                // NotificationHelper2.updateLedStatus(), and it runs after the labels and id
                // reset, so an exception in those writes skips it.
                NotificationHelper2.updateLedStatus();
                return;
            }
            if (this.payload instanceof AlarmEvent || this.payload instanceof AlarmClearedEvent) {
                StatusBarView statusBar = ScanStatusDisplay.statusBar;
                boolean sosActive = BridaVelSystem.sosActive;
                // Visibility 0 is View.VISIBLE and 8 is View.GONE, so the icon shows only while
                // sosActive is true and takes no layout space otherwise; a null statusBar throws
                // into the catch.
                statusBar.bluetoothIcon.setVisibility(sosActive ? 0 : 8);
                return;
            }
            if (this.payload instanceof DeviceEvent) {
                DeviceEvent deviceEvent = (DeviceEvent) this.payload;
                switch (deviceEvent.code) {
                    case 10:
                    case 12:
                        ScanStatusDisplay.headerText.setText(AppSettings.getIdleTitle());
                        return;
                    case 11:
                        // Code 11 refreshes the footer only when action is 0; other actions, and
                        // any code other than 10, 11 or 12, return without touching the display.
                        if (deviceEvent.action == 0) {
                            ScanStatusDisplay.footerText.setText(ScanStatusDisplay.buildStatusText());
                        }
                        return;
                    default:
                        return;
                }
            }
            if (!(this.payload instanceof CallEvent2)) return;
            CallEvent2 callEvent2 = (CallEvent2) this.payload;
            byte kind = callEvent2.type;
            String text = callEvent2.peerName;
            UUID userId = callEvent2.userId;
            ActiveCall activeCall = callEvent2.call;
            switch (kind) {
                case 1:
                case 12:
                    if (ScanStatusDisplay.emptyId.equals(activeCall.callId)) {
                        if (userId.equals(BridaVelSystem.localUserId)) {
                            ScanStatusDisplay.headerText.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                            ScanStatusDisplay.footerText.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                            break;
                        }
                        ScanStatusDisplay.headerText.setText(text);
                        // Unlike the other groups, the acknowledged footer here appends a space
                        // and the event's peerName: a text of P gives the acknowledged string, a
                        // space, then P, and a null text appends the word null by string
                        // concatenation.
                        ScanStatusDisplay.footerText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged) + " " + text);
                    }
                    break;
                case 2:
                case 13:
                    if (ScanStatusDisplay.emptyId.equals(activeCall.callId)) {
                        if (activeCall.ownerId.equals(BridaVelSystem.localUserId)) {
                            ScanStatusDisplay.headerText.setText(activeCall.peerName);
                        } else {
                            ScanStatusDisplay.headerText.setText(activeCall.displayName);
                        }
                        ScanStatusDisplay.footerText.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                    }
                    break;
                case 3:
                case 7:
                case 14:
                case 18:
                    // Reset types clear tracking first, then rebuild header and footer the same
                    // way as the String branch, but without the LED status refresh that branch
                    // performs.
                    ScanStatusDisplay.emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                    ScanStatusDisplay.headerText.setText(AppSettings.getIdleTitle());
                    ScanStatusDisplay.footerText.setText(ScanStatusDisplay.buildStatusText());
                    break;
                case 5:
                case 16:
                    if (ScanStatusDisplay.emptyId.equals(activeCall.callId)) {
                        if (userId.equals(BridaVelSystem.localUserId)) {
                            ScanStatusDisplay.headerText.setText(activeCall.peerName);
                            ScanStatusDisplay.footerText.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                            break;
                        }
                        ScanStatusDisplay.headerText.setText(activeCall.peerName);
                        // The header uses the call's peerName while the appended footer name is
                        // the event's text, so the two can differ when event and call carry
                        // different names.
                        ScanStatusDisplay.footerText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged) + " " + text);
                    }
                    break;
                case 6:
                case 17:
                    if (ScanStatusDisplay.emptyId.equals(activeCall.callId)) {
                        ScanStatusDisplay.headerText.setText(activeCall.peerName);
                        ScanStatusDisplay.footerText.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                    }
                    break;
                case 9:
                case 20:
                    // Adopting sets the tracked id, writes the labels, then calls
                    // bringAppToFront() after either user branch; if a label write throws,
                    // bringAppToFront is skipped although the id is already adopted.
                    ScanStatusDisplay.emptyId = activeCall.callId;
                    if (userId.equals(BridaVelSystem.localUserId)) {
                        ScanStatusDisplay.headerText.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                        ScanStatusDisplay.footerText.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                    } else {
                        ScanStatusDisplay.headerText.setText(text);
                        ScanStatusDisplay.footerText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged) + " " + text);
                    }
                    DeviceHelper.bringAppToFront();
                    break;
                case 10:
                case 21:
                    // Same order as 9 and 20: id first, then labels with the header always the
                    // call's peerName, then bringAppToFront() on both branches.
                    ScanStatusDisplay.emptyId = activeCall.callId;
                    if (userId.equals(BridaVelSystem.localUserId)) {
                        ScanStatusDisplay.headerText.setText(activeCall.peerName);
                        ScanStatusDisplay.footerText.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                    } else {
                        ScanStatusDisplay.headerText.setText(activeCall.peerName);
                        ScanStatusDisplay.footerText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged) + " " + text);
                    }
                    DeviceHelper.bringAppToFront();
                    break;
                default:
                    break;
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Applies the same rules as applyToStatusViews to UiEventRelay's titleText, messageText and
     * statusText, with UiEventRelay.emptyId as the tracked call id; it only sets labels and the id
     * and makes no other calls.
     */
    private final void applyToBannerViews() {
        // UI updates are best-effort; any failure is silently ignored
        try {
            if (this.payload instanceof String) {
                UiEventRelay.titleText.setText(AppSettings.getIdleTitle());
                UiEventRelay.messageText.setText(BridaVelSystem.isConnected().booleanValue()
                        ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online)
                        : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline));
                UiEventRelay.emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                return;
            }
            if (this.payload instanceof AlarmEvent || this.payload instanceof AlarmClearedEvent) {
                // statusText gets SOS or an empty string from sosActive; here the alarm state is
                // shown as text, whereas the kind 0, panel and default groups toggle icon
                // visibility instead.
                UiEventRelay.statusText.setText(BridaVelSystem.sosActive ? "SOS" : "");
                return;
            }
            if (this.payload instanceof DeviceEvent) {
                short code = ((DeviceEvent) this.payload).code;
                // Any short value other than 10 or 12 returns early, so only those two codes reach
                // the title update.
                if (code != 10 && code != 12) {
                    return;
                }
                UiEventRelay.titleText.setText(AppSettings.getIdleTitle());
                return;
            }
            if (!(this.payload instanceof CallEvent2)) return;
            CallEvent2 callEvent2 = (CallEvent2) this.payload;
            byte kind = callEvent2.type;
            String text = callEvent2.peerName;
            UUID userId = callEvent2.userId;
            ActiveCall activeCall = callEvent2.call;
            switch (kind) {
                case 1:
                case 12:
                    // Events for a call other than UiEventRelay.emptyId are dropped, so after a
                    // reset these types stay silent until a 9/20 or 10/21 event adopts a call.
                    if (UiEventRelay.emptyId.equals(activeCall.callId)) {
                        if (userId.equals(BridaVelSystem.localUserId)) {
                            UiEventRelay.titleText.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                            UiEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                            break;
                        }
                        UiEventRelay.titleText.setText(text);
                        UiEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                    }
                    break;
                case 2:
                case 13:
                    if (UiEventRelay.emptyId.equals(activeCall.callId)) {
                        if (activeCall.ownerId.equals(BridaVelSystem.localUserId)) {
                            UiEventRelay.titleText.setText(activeCall.peerName);
                        } else {
                            UiEventRelay.titleText.setText(activeCall.displayName);
                        }
                        UiEventRelay.messageText.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                    }
                    break;
                case 3:
                case 7:
                case 14:
                case 18:
                    UiEventRelay.emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                    UiEventRelay.titleText.setText(AppSettings.getIdleTitle());
                    UiEventRelay.messageText.setText(BridaVelSystem.isConnected().booleanValue()
                            ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online)
                            : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline));
                    break;
                case 5:
                case 16:
                    if (UiEventRelay.emptyId.equals(activeCall.callId)) {
                        if (userId.equals(BridaVelSystem.localUserId)) {
                            UiEventRelay.titleText.setText(activeCall.peerName);
                            UiEventRelay.messageText.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                            break;
                        }
                        UiEventRelay.titleText.setText(activeCall.peerName);
                        UiEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                    }
                    break;
                case 6:
                case 17:
                    if (UiEventRelay.emptyId.equals(activeCall.callId)) {
                        UiEventRelay.titleText.setText(activeCall.peerName);
                        UiEventRelay.messageText.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                    }
                    break;
                case 9:
                case 20:
                    // Adoption here differs from the panel group only in keeping the plain
                    // acknowledged text and in not bringing the app to front.
                    UiEventRelay.emptyId = activeCall.callId;
                    if (userId.equals(BridaVelSystem.localUserId)) {
                        UiEventRelay.titleText.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                        UiEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                        break;
                    }
                    UiEventRelay.titleText.setText(text);
                    UiEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                    break;
                case 10:
                case 21:
                    UiEventRelay.emptyId = activeCall.callId;
                    if (userId.equals(BridaVelSystem.localUserId)) {
                        UiEventRelay.titleText.setText(activeCall.peerName);
                        UiEventRelay.messageText.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                        break;
                    }
                    UiEventRelay.titleText.setText(activeCall.peerName);
                    UiEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                    break;
                default:
                    break;
            }
        }
        catch (Exception ignored) {
        }
    }

    // kind selects which set of status views receives the update
    @Override
    public final void run() {
        // Kinds 1 to 3 delegate to the private helpers, while kind 0 and every other value are
        // handled inline against StatusDispatcher and StatusEventRelay; each path returns after
        // one group, so a task never updates two groups.
        switch (this.kind) {
            // Kind 0 targets the views held by StatusDispatcher, and its tracked id is
            // StatusDispatcher.currentId rather than an emptyId field.
            case 0: {
                try {
                    if (this.payload instanceof String) {
                        StatusDispatcher.titleView.setText(AppSettings.getIdleTitle());
                        StatusDispatcher.subtitleView.setText(BridaVelSystem.isConnected().booleanValue()
                                ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online)
                                : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline));
                        // StatusDispatcher initialises currentId from the same UUID string, so a
                        // fresh start and a String payload leave tracking in the same state.
                        StatusDispatcher.currentId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                        return;
                    }
                    if (this.payload instanceof AlarmEvent || this.payload instanceof AlarmClearedEvent) {
                        StatusBarView panel = StatusDispatcher.panel;
                        boolean sosActive = BridaVelSystem.sosActive;
                        // panel is the StatusBarView held by StatusDispatcher; its bluetoothIcon
                        // follows sosActive, and if panel was never assigned the
                        // NullPointerException is swallowed by the catch below.
                        panel.bluetoothIcon.setVisibility(sosActive ? 0 : 8);
                        return;
                    }
                    if (this.payload instanceof DeviceEvent) {
                        short code = ((DeviceEvent) this.payload).code;
                        if (code != 10 && code != 12) {
                            return;
                        }
                        StatusDispatcher.titleView.setText(AppSettings.getIdleTitle());
                        return;
                    }
                    if (!(this.payload instanceof CallEvent2)) return;
                    CallEvent2 callEvent2 = (CallEvent2) this.payload;
                    byte kind = callEvent2.type;
                    String text = callEvent2.peerName;
                    UUID userId = callEvent2.userId;
                    ActiveCall activeCall = callEvent2.call;
                    switch (kind) {
                        case 1:
                        case 12:
                            // equals is called on currentId, so if a 9/20 or 10/21 event stored a
                            // null callId, later checks here throw and are swallowed until a reset
                            // type or String payload restores a non-null id.
                            if (StatusDispatcher.currentId.equals(activeCall.callId)) {
                                if (userId.equals(BridaVelSystem.localUserId)) {
                                    StatusDispatcher.titleView.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                                    StatusDispatcher.subtitleView.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                                    break;
                                }
                                StatusDispatcher.titleView.setText(text);
                                StatusDispatcher.subtitleView.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                            }
                            break;
                        case 2:
                        case 13:
                            if (StatusDispatcher.currentId.equals(activeCall.callId)) {
                                if (activeCall.ownerId.equals(BridaVelSystem.localUserId)) {
                                    StatusDispatcher.titleView.setText(activeCall.peerName);
                                } else {
                                    StatusDispatcher.titleView.setText(activeCall.displayName);
                                }
                                StatusDispatcher.subtitleView.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                            }
                            break;
                        case 3:
                        case 7:
                        case 14:
                        case 18:
                            // Reset types clear currentId before the labels, unlike the String
                            // branch above, so tracking is cleared even if the connection text
                            // cannot be read.
                            StatusDispatcher.currentId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                            StatusDispatcher.titleView.setText(AppSettings.getIdleTitle());
                            StatusDispatcher.subtitleView.setText(BridaVelSystem.isConnected().booleanValue()
                                    ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online)
                                    : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline));
                            break;
                        case 5:
                        case 16:
                            if (StatusDispatcher.currentId.equals(activeCall.callId)) {
                                if (userId.equals(BridaVelSystem.localUserId)) {
                                    StatusDispatcher.titleView.setText(activeCall.peerName);
                                    StatusDispatcher.subtitleView.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                                    break;
                                }
                                StatusDispatcher.titleView.setText(activeCall.peerName);
                                StatusDispatcher.subtitleView.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                            }
                            break;
                        case 6:
                        case 17:
                            if (StatusDispatcher.currentId.equals(activeCall.callId)) {
                                StatusDispatcher.titleView.setText(activeCall.peerName);
                                StatusDispatcher.subtitleView.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                            }
                            break;
                        case 9:
                        case 20:
                            // currentId takes the call's id unconditionally. Example: currentId C1
                            // and a type 20 event for C2 set it to C2; a type 12 event for C1
                            // afterwards changes nothing.
                            StatusDispatcher.currentId = activeCall.callId;
                            if (userId.equals(BridaVelSystem.localUserId)) {
                                StatusDispatcher.titleView.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                                StatusDispatcher.subtitleView.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                                break;
                            }
                            StatusDispatcher.titleView.setText(text);
                            StatusDispatcher.subtitleView.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                            break;
                        case 10:
                        case 21:
                            StatusDispatcher.currentId = activeCall.callId;
                            if (userId.equals(BridaVelSystem.localUserId)) {
                                StatusDispatcher.titleView.setText(activeCall.peerName);
                                StatusDispatcher.subtitleView.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                                break;
                            }
                            StatusDispatcher.titleView.setText(activeCall.peerName);
                            StatusDispatcher.subtitleView.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception ignored) {
                }
                // Every path inside the try either returns or breaks out of the inner switch, so
                // this return is what keeps control from falling through into case 1.
                return;
            }
            // Each helper catches its own exceptions, so run() never throws from kinds 1 to 3.
            case 1: {
                this.applyToStatusViews();
                return;
            }
            case 2: {
                this.applyToPanelViews();
                return;
            }
            case 3: {
                this.applyToBannerViews();
                return;
            }
            // Any kind outside 0 to 3, such as 4 or -1, updates StatusEventRelay with the same
            // rules as kind 0, including the icon toggle for alarms.
            default: {
                try {
                    if (this.payload instanceof String) {
                        StatusEventRelay.titleText.setText(AppSettings.getIdleTitle());
                        StatusEventRelay.messageText.setText(BridaVelSystem.isConnected().booleanValue()
                                ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online)
                                : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline));
                        StatusEventRelay.emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                        return;
                    }
                    if (this.payload instanceof AlarmEvent || this.payload instanceof AlarmClearedEvent) {
                        // statusBarView's bluetoothIcon is shown while sosActive is true and set
                        // to GONE otherwise, the same mapping used for kind 0 and the panel group.
                        StatusBarView statusBarView = StatusEventRelay.statusBarView;
                        boolean sosActive = BridaVelSystem.sosActive;
                        statusBarView.bluetoothIcon.setVisibility(sosActive ? 0 : 8);
                        return;
                    }
                    if (this.payload instanceof DeviceEvent) {
                        short code = ((DeviceEvent) this.payload).code;
                        if (code != 10 && code != 12) {
                            return;
                        }
                        StatusEventRelay.titleText.setText(AppSettings.getIdleTitle());
                        return;
                    }
                    if (!(this.payload instanceof CallEvent2)) return;
                    CallEvent2 callEvent2 = (CallEvent2) this.payload;
                    byte kind = callEvent2.type;
                    String text = callEvent2.peerName;
                    UUID userId = callEvent2.userId;
                    ActiveCall activeCall = callEvent2.call;
                    switch (kind) {
                        case 1:
                        case 12:
                            // Matches against StatusEventRelay.emptyId; in the local-user branch
                            // the title is peerName only when the event's user also owns the call.
                            if (StatusEventRelay.emptyId.equals(activeCall.callId)) {
                                if (userId.equals(BridaVelSystem.localUserId)) {
                                    StatusEventRelay.titleText.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                                    StatusEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                                    break;
                                }
                                StatusEventRelay.titleText.setText(text);
                                StatusEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                            }
                            break;
                        case 2:
                        case 13:
                            if (StatusEventRelay.emptyId.equals(activeCall.callId)) {
                                if (activeCall.ownerId.equals(BridaVelSystem.localUserId)) {
                                    StatusEventRelay.titleText.setText(activeCall.peerName);
                                } else {
                                    StatusEventRelay.titleText.setText(activeCall.displayName);
                                }
                                StatusEventRelay.messageText.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                            }
                            break;
                        case 3:
                        case 7:
                        case 14:
                        case 18:
                            // The fixed UUID written here is the same value the String branch
                            // writes, so both reset paths leave StatusEventRelay tracking in one
                            // state.
                            StatusEventRelay.emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                            StatusEventRelay.titleText.setText(AppSettings.getIdleTitle());
                            StatusEventRelay.messageText.setText(BridaVelSystem.isConnected().booleanValue()
                                    ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online)
                                    : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline));
                            break;
                        case 5:
                        case 16:
                            if (StatusEventRelay.emptyId.equals(activeCall.callId)) {
                                if (userId.equals(BridaVelSystem.localUserId)) {
                                    StatusEventRelay.titleText.setText(activeCall.peerName);
                                    StatusEventRelay.messageText.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                                    break;
                                }
                                StatusEventRelay.titleText.setText(activeCall.peerName);
                                StatusEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                            }
                            break;
                        case 6:
                        case 17:
                            if (StatusEventRelay.emptyId.equals(activeCall.callId)) {
                                StatusEventRelay.titleText.setText(activeCall.peerName);
                                StatusEventRelay.messageText.setText(DeviceHelper.broadcastContext.getString(R.string.status_callsent));
                            }
                            break;
                        case 9:
                        case 20:
                            // The call is adopted before the user check, so both the to-answer and
                            // acknowledged paths leave it tracked for later events.
                            StatusEventRelay.emptyId = activeCall.callId;
                            if (userId.equals(BridaVelSystem.localUserId)) {
                                StatusEventRelay.titleText.setText(userId.equals(activeCall.ownerId) ? activeCall.peerName : activeCall.displayName);
                                StatusEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_toanswer));
                                break;
                            }
                            StatusEventRelay.titleText.setText(text);
                            StatusEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                            break;
                        case 10:
                        case 21:
                            StatusEventRelay.emptyId = activeCall.callId;
                            if (userId.equals(BridaVelSystem.localUserId)) {
                                StatusEventRelay.titleText.setText(activeCall.peerName);
                                StatusEventRelay.messageText.setText(DeviceHelper.broadcastContext.getString(R.string.status_toanswer));
                                break;
                            }
                            StatusEventRelay.titleText.setText(activeCall.peerName);
                            StatusEventRelay.messageText.setText(DeviceHelper.applicationContext.getString(R.string.status_acknowledged));
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception ignored) {
                }
                // Nothing follows the outer switch, so each run applies its single payload to
                // exactly one view group and ends.
                return;
            }
        }
    }
}
