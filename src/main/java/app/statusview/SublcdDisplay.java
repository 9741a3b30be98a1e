package app.statusview;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SublcdManager;
import android.preference.PreferenceManager;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;

import java.util.UUID;

import app.fleet.call.ActiveCall;
import app.settings.AppSettings;
import device.hardware.DeviceHelper;
import app.events.AlarmEvent;
import app.events.CallEvent2;
import app.events.DeviceEvent;
import app.events.EventListener;
import app.events.AlarmClearedEvent;

/**
 * Drives a secondary text display with three static lines: an alarm line, a top line and a bottom
 * line. start() fetches the display service, restores the saved media volume, shows the idle title
 * with online or offline text, and subscribes the single instance to six event sources; stop()
 * unsubscribes it. Each event then rewrites the texts in OnEvent, and refreshDisplay redraws only
 * when a line has changed. selectedId ties the texts to one call, so events for other calls leave
 * them alone.
 */
public final class SublcdDisplay implements EventListener {
    public static Context context;
    public static SublcdManager sublcdManager;
    public static AudioManager audioManager;
    /**
     * Id of the call whose texts are shown. While it holds the reset UUID, OnEvent refills the
     * idle texts on every event.
     */
    public static UUID selectedId = java.util.UUID.fromString("00000000-0000-0000-0000-000000000000");
    public static String topText = "";
    public static String bottomText = "";
    public static String alarmText = "";
    /**
     * Texts last drawn. They are copied only after a draw, so when drawing is skipped the next
     * refresh tries again.
     */
    public static String lastTopText = "";
    public static String lastBottomText = "";
    public static String lastAlarmText = "";
    public static final SublcdDisplay instance = new SublcdDisplay();

    public static void refreshDisplay() {
        // redraw only when one of the lines has changed
        if (lastTopText.equals(topText) && lastAlarmText.equals(alarmText) && lastBottomText.equals(bottomText)) {
            return;
        }
        // Drawing happens only on this device type and only with both manager and context set;
        // otherwise the call does nothing.
        if (DeviceHelper.isTe390Device()) {
            if ((sublcdManager != null) && (context != null)) {
                // Clears the area, then draws the alarm, top and bottom lines in that order at
                // fixed positions.
                sublcdManager.clearContentArea(context, true);
                sublcdManager.drawText(context, 0, 13, 128, 10, 10, alarmText, 0xFFFFFF, 1, 0);
                sublcdManager.drawText(context, 0, 24, 128, 20, 20, topText, 0xFFFFFF, 1, 0);
                sublcdManager.drawText(context, 0, 45, 128, 15, 12, bottomText, 0xFFFFFF, 1, 0);
                lastAlarmText = alarmText;
                lastTopText = topText;
                lastBottomText = bottomText;
            }
        }
    }

    public static boolean start() {
        // Without an application context, start fails before any listener is added.
        context = DeviceHelper.applicationContext;
        if (context == null) {
            return false;
        }

        boolean success = false;
        SharedPreferences sPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no saved volume, which leaves the music stream volume unchanged.
        int volume = sPreference.getInt("VoiceVolume", -1);
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (volume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        if (sublcdManager == null) {
            sublcdManager = (SublcdManager) context.getSystemService("sublcd");
        }

        // When the service is unavailable, start returns false and adds no listeners.
        if (sublcdManager != null) {
            sublcdManager.registerEvent(context);
            topText = AppSettings.getIdleTitle();
            if (BridaVelSystem.isConnected()) {
                bottomText = DeviceHelper.broadcastContext.getResources().getString(R.string.status_online);
            } else {
                bottomText = DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline);
            }
            // The first draw happens here, before any event arrives.
            refreshDisplay();
            DeviceHelper.setScreenOrientation(DeviceHelper.mainActivity, true);
            BridaVelSystem.loginEvents.addListener(instance);
            BridaVelSystem.notificationDispatcher.addListener(instance);
            BridaVelSystem.stateDispatcher.addListener(instance);
            BridaVelSystem.alarmDispatcher.addListener(instance);
            BridaVelSystem.statusEvents.addListener(instance);
            BridaVelSystem.alarmClearedDispatcher.addListener(instance);
            success = true;
        }

        return success;
    }

    public static void stop() {
        if (context != null) {
            // Unsubscribes only when both context and manager are set, the same condition under
            // which start subscribed.
            if (sublcdManager != null) {
                sublcdManager.unregisterEvent(context);
                BridaVelSystem.loginEvents.removeListener(instance);
                BridaVelSystem.notificationDispatcher.removeListener(instance);
                BridaVelSystem.stateDispatcher.removeListener(instance);
                BridaVelSystem.alarmDispatcher.removeListener(instance);
                BridaVelSystem.statusEvents.removeListener(instance);
                BridaVelSystem.alarmClearedDispatcher.removeListener(instance);
            }
        }
    }

    @Override
    public void OnEvent(Object sender, Object data) {
        // Every event while no call is selected, and every String event (it clears the selection),
        // first resets both lines to the idle texts. The branches below only override them, so a
        // selected call's texts stay until it is cleared.
        if (data instanceof String || selectedId.equals(UUID.fromString("00000000-0000-0000-0000-000000000000"))) {
            topText = AppSettings.getIdleTitle();
            bottomText = BridaVelSystem.isConnected() ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online) : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline);
        }
        try {
            // A String event only clears the selection, since the idle texts were already set
            // above.
            if (data instanceof String) {
                selectedId = UUID.fromString("00000000-0000-0000-0000-000000000000");
            } else if ((data instanceof AlarmEvent) || (data instanceof AlarmClearedEvent)) {
                // Alarm and alarm-cleared events both recompute the alarm line from the global SOS
                // flag; for example, once sosActive is false the line becomes empty.
                alarmText = BridaVelSystem.sosActive ? "SOS" : "";
            } else if (data instanceof DeviceEvent) {
                DeviceEvent e0 = (DeviceEvent) data;
                short eventCode = e0.code;
                // These two codes restore the idle title and keep the bottom line.
                if ((eventCode == 10) || (eventCode == 12)) {
                    topText = AppSettings.getIdleTitle();
                }
            } else if (data instanceof CallEvent2) {
                CallEvent2 e = (CallEvent2) data;
                byte type = e.type;
                String msg = e.peerName;
                UUID senderID = e.userId;
                ActiveCall call = e.call;

                // the event type decides which call texts are shown
                switch (type) {
                    case 1:
                    case 12:
                        // Texts change only for the selected call. Events for other calls keep the
                        // current texts.
                        if (selectedId.equals(call.callId)) {
                            // Local sender: top shows the call's peerName when the local user owns
                            // the call, else its displayName. Other sender: top shows the name
                            // carried by the event.
                            if (senderID.equals(BridaVelSystem.localUserId)) {
                                topText = senderID.equals(call.ownerId) ? call.peerName : call.displayName;
                                bottomText = DeviceHelper.applicationContext.getString(R.string.status_toanswer);
                            } else {
                                topText = msg;
                                bottomText = DeviceHelper.applicationContext.getString(R.string.status_acknowledged);
                            }
                        }
                        break;
                    case 2:
                    case 13:
                        if (selectedId.equals(call.callId)) {
                            // Top shows peerName when the local user owns the call, otherwise
                            // displayName; bottom is always the call-sent text.
                            if (call.ownerId.equals(BridaVelSystem.localUserId)) {
                                topText = call.peerName;
                            } else {
                                topText = call.displayName;
                            }
                            bottomText = DeviceHelper.broadcastContext.getString(R.string.status_callsent);
                        }
                        break;
                    case 5:
                    case 16:
                        if (selectedId.equals(call.callId)) {
                            // Both branches show the call's peerName; only the bottom text depends
                            // on whether the local user sent the event.
                            if (senderID.equals(BridaVelSystem.localUserId)) {
                                topText = call.peerName;
                                bottomText = DeviceHelper.broadcastContext.getString(R.string.status_toanswer);
                            } else {
                                topText = call.peerName;
                                bottomText = DeviceHelper.applicationContext.getString(R.string.status_acknowledged);
                            }
                        }
                        break;
                    case 6:
                    case 17:
                        if (selectedId.equals(call.callId)) {
                            topText = call.peerName;
                            bottomText = DeviceHelper.broadcastContext.getString(R.string.status_callsent);
                        }
                        break;
                    case 20:
                    case 9:
                        // These types select the call first, so its texts are shown even if
                        // another call was selected. For example, a type 9 event from the local
                        // user who owns call X sets selectedId to X, top to X's peerName and
                        // bottom to the to-answer text; a later type 1 event for call Y then
                        // changes nothing.
                        selectedId = call.callId;
                        if (senderID.equals(BridaVelSystem.localUserId)) {
                            topText = senderID.equals(call.ownerId) ? call.peerName : call.displayName;
                            bottomText = DeviceHelper.applicationContext.getString(R.string.status_toanswer);
                        } else {
                            topText = msg;
                            bottomText = DeviceHelper.applicationContext.getString(R.string.status_acknowledged);
                        }
                        break;
                    case 21:
                    case 10:
                        selectedId = call.callId;
                        if (senderID.equals(BridaVelSystem.localUserId)) {
                            topText = call.peerName;
                            bottomText = DeviceHelper.broadcastContext.getString(R.string.status_toanswer);
                        } else {
                            topText = call.peerName;
                            bottomText = DeviceHelper.applicationContext.getString(R.string.status_acknowledged);
                        }
                        break;
                    case 14:
                    case 18:
                    case 3:
                    case 7:
                        // These types clear the selection and restore the idle texts, so the next
                        // event also starts from idle.
                        selectedId = java.util.UUID.fromString("00000000-0000-0000-0000-000000000000");
                        topText = AppSettings.getIdleTitle();
                        bottomText = BridaVelSystem.isConnected() ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_online) : DeviceHelper.broadcastContext.getResources().getString(R.string.status_offline);
                        break;
                }
            }
            // Any exception above lands in the empty catch and skips this redraw, keeping whatever
            // fields were already set.
            refreshDisplay();
        } catch (Exception ex) {
        }
    }
}
