/*
 * Holds the process-wide client state in static fields and passes traffic between the UI and the
 * one active ClientSession. attachActivity starts the background pieces: the system timer, the
 * bound service, the media session and the repeating alarm. login derives the device id, creates
 * the session and copies its data store and call manager into the volatile fields; closeClient and
 * shutdown tear them down. Outgoing helpers build protocol messages and drop them while no session
 * exists, and push-to-talk packets pass through sendPttPacket, which holds stops back 500 ms under
 * tabLock. Session callbacks arrive through the instance's OnEvent and post methods and fan out to
 * the static MultiTypeCallback lists.
 */
package com.bridavel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import app.cache.ImageCache;
import app.events.AlarmEvent;
import app.events.CallAddedEvent;
import app.events.CallEvent2;
import app.events.ControlEvent;
import app.events.DeviceEvent;
import app.events.DownloadProgressEvent;
import app.events.EventListener;
import app.events.JobEvent;
import app.events.LocationEvent;
import app.events.LoginEvent;
import app.events.MonitoringEvent;
import app.events.ConnectionState;
import app.events.SubscriberStatus;
import app.fleet.call.ActiveCall;
import app.fleet.call.CallManager2;
import app.fleet.call.ConferenceCall;
import app.fleet.call.PendingCall;
import app.location.LocationTracker;
import app.protocol.CallCreateMessage;
import app.protocol.CallRecord;
import app.protocol.ChatMessageRecord;
import app.protocol.CallRequestMessage;
import app.protocol.ConfirmRequest;
import app.protocol.ConfirmResponse;
import app.protocol.DataMessage;
import app.protocol.KeyValueMessage;
import app.protocol.LocationMessage;
import app.protocol.EventRecord;
import app.protocol.MediaRequest;
import app.protocol.PacketMessage;
import app.protocol.Message2;
import app.protocol.ServiceCommand;
import app.protocol.SetStatusMessage;
import app.protocol.SettingsMessage;
import app.protocol.TextMessage;
import app.settings.AppSettings;
import app.ui.AppLog;
import app.ui.FleetDatabase;
import app.ui.HeadsetButtonCallback;
import app.ui.MultiTypeCallback;
import app.ui.NotificationHelper2;
import app.ui.OrientationListener;
import app.ui.ReconnectTask;
import app.ui.RotationTracker;
import app.ui.SelectedItem;
import app.ui.ServerConfig;
import app.ui.SessionState;
import app.welsafen.ClientSession;
import app.welsafen.ContactInfo;
import app.welsafen.CountedItem;
import app.welsafen.FleetDataStore;
import app.welsafen.TourRecord;
import app.welsafen.UserStatus;
import app.welsafen.WelsaFenPoint;
import app.welsafen.DeviceProfile;
import app.ui.DeferredAction2;
import com.bridavel.Tools.AppState;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.client.audiovideo.VideoManager;
import com.bridavel.thirdparty.ThirdPartyServices;
import com.dream.api.utils.PropUtil;
import device.hardware.BleUtils;
import device.hardware.DeviceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static hub around the single active ClientSession, its stores and one listener list per event kind.
 * The one instance is the listener for the session, and its monitor serialises session creation and
 * teardown, network state and the wake lock.
 */
public class BridaVelSystem implements EventListener {

    /**
     * Replaced from the window manager's default display each time attachActivity runs.
     */
    public static Display display;

    /**
     * The own user id: the login account's id, sent as the session's currentUserId.
     */
    public static UUID localUserId;
    /**
     * The group call that finishCall ends; it is the CallID of the finish message and is read only
     * while groupCallActive is true.
     */
    public static UUID activeGroupId;
    /** The session's own contact entry (FleetDataStore list 11), whose permissions gate the row actions. */
    public static ContactInfo account;

    /**
     * Set together in login from the one active session. Volatile so other threads see the newest
     * reference without taking the instance lock.
     */
    public static volatile FleetDataStore dataStore;
    /**
     * Same object as session.callManager. activeCalls is that manager's call table, keyed by call
     * id, because requestCall and acceptCall put calls under callId.
     */
    public static volatile CallManager2 callManager;
    public static volatile ConcurrentHashMap activeCalls;
    /**
     * Null while logged out, and most senders drop their message then. closeClient sets it to null
     * only after the close thread has finished.
     */
    public static volatile ClientSession session;

    /**
     * The last server configuration the session applied; null until the server sent one.
     */
    public static SettingsMessage serverSettings;
    /**
     * Id of this client's own emergency alarm while it is active; both are cleared on reconnect.
     */
    public static UUID ownAlarmId;
    public static boolean sosActive;

    // event handlers
    public static MultiTypeCallback loginEvents = new MultiTypeCallback(8);
    /**
     * Gets every server event from handleServerEvent as a DeviceEvent, whatever its operation id.
     */
    public static MultiTypeCallback stateDispatcher = new MultiTypeCallback(8);
    /**
     * Gets a CallAddedEvent from postClientAdded.
     */
    public static MultiTypeCallback callAddedDispatcher = new MultiTypeCallback(8);
    public static MultiTypeCallback readyDispatcher = new MultiTypeCallback(8);
    /**
     * Gets the transfer id from postTransfer; transferStatusEvents gets it from postTransferStatus
     * after the new state was stored.
     */
    public static MultiTypeCallback transferEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback transferStatusEvents = new MultiTypeCallback(8);
    /**
     * Fired by postClientStatus after the call's connected flag was set from the state byte.
     */
    public static MultiTypeCallback clientStatusEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback clientSelectEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback clientUpdateEvents = new MultiTypeCallback(8);
    /**
     * Gets SubscriberStatus items from postCallState, before any tone plays.
     */
    public static MultiTypeCallback subscriberDispatcher = new MultiTypeCallback(8);
    /**
     * Gets CallEvent2 items from postMessageEvent.
     */
    public static MultiTypeCallback notificationDispatcher = new MultiTypeCallback(8);
    public static MultiTypeCallback textDispatcher = new MultiTypeCallback(8);
    /**
     * Gets every LocationEvent the session reports, own or foreign, after onLocation has sent or
     * stored it.
     */
    public static MultiTypeCallback locationEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback groupEvents = new MultiTypeCallback(8);
    /**
     * Gets every String event from OnEvent, from any source, as well as download progress.
     */
    public static MultiTypeCallback statusEvents = new MultiTypeCallback(8);
    /**
     * Gets both confirm responses and confirm requests.
     */
    public static MultiTypeCallback responseEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback mediaEvents = new MultiTypeCallback(8);
    /**
     * Gets both DataMessage and JobEvent items.
     */
    public static MultiTypeCallback dataEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback mapEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback videoEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback audioEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback callEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback alarmClearedDispatcher = new MultiTypeCallback(8);
    public static MultiTypeCallback alarmDispatcher = new MultiTypeCallback(8);
    public static MultiTypeCallback deviceEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback groupListEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback roomEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback callCreatedEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback callUpdatedEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback callEndedEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback callRemovedEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback sessionEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback connectionEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback conferenceEvents = new MultiTypeCallback(8);
    public static MultiTypeCallback rotationEvents = new MultiTypeCallback(8);
    /**
     * applySubscriberFilter posts the new Boolean here.
     */
    public static MultiTypeCallback userChangedEvent = new MultiTypeCallback(8);
    /**
     * refreshSettings posts the string "Settings" here.
     */
    public static MultiTypeCallback settingsChangedEvent = new MultiTypeCallback(8);
    public static MultiTypeCallback eventBus = new MultiTypeCallback(8);

    /**
     * The profile the server assigned to this device; applyProfile puts it into effect.
     */
    public static UUID currentProfileId;
    /**
     * Ids of the users, contacts and groups a call request was sent to and not yet answered.
     */
    public static final java.util.Set pendingRequests = ConcurrentHashMap.newKeySet();
    /**
     * The subscriber list shows every user (true) or only the online ones (false).
     */
    public static boolean showAllSubscribers = true;
    /**
     * Created once in attachActivity, with its own lock object and orientation listener.
     */
    public static RotationTracker rotationTracker;

    public static Object connectionLock = new Object();

    /**
     * Checked and cleared by finishCall, which clears it only when activeGroupId is non-null.
     */
    public static boolean groupCallActive = false;
    public static BridaVelService service = null;
    /**
     * Cleared by shutdown after unbinding. attachActivity starts and binds the service again while
     * this is false or service is null.
     */
    static boolean serviceBound = false;

    /**
     * Monitor for both WiFi lock fields; every acquire and release of them runs under it.
     */
    static volatile Object wifiLock = new Object();

    static private Timer systemTimer; // repeating 10 second timer
    /**
     * Runs ReconnectTask while background or lock screen mode is on. Non-null means it is running,
     * which is what startDisconnectTimer checks.
     */
    private static Timer disconnectTimer;

    /**
     * Loaded from the database by login, written back by saveAccount and cleared by resetSession.
     */
    public static SelectedItem currentUser = null;
    /**
     * 0 for no network, 1 for WiFi, 2 for mobile; updateNetworkState acts only when the value
     * changes.
     */
    public static int networkType = 0;
    // client related stuff
    /**
     * Subscribers whose next location is to be shown on the map, and the last location of each
     * subscriber that reported one.
     */
    public static Vector trackedSubscribers = new Vector();
    /**
     * Keyed per subscriber, one entry each, replaced by newer locations.
     */
    public static ConcurrentHashMap locationCache = new ConcurrentHashMap();
    /**
     * What the map screens have drawn: the overlays on the Google map and the points of the
     * track on the OSM map; cleared with the map.
     */
    public static final Vector mapOverlays = new Vector();
    public static final Vector trackPoints = new Vector();
    /**
     * Tags of tabs that were left, pushed by pushTabHistory and popped by handleBackPress.
     */
    private static Stack tabHistory = new Stack();
    /**
     * Set by handleBackPress so the following pushTabHistory call records nothing.
     */
    private static boolean skipTabHistoryPush = false;

    // our main message store
    public static FleetDatabase database = null;
    /**
     * Own locations taken while offline, sent as a batch after the next login.
     */
    private static final Vector storedLocations = new Vector();

    /**
     * Guards pendingPtt, pendingAck and pttTimer, so a delayed stop and a new packet cannot
     * interleave.
     */
    static Object tabLock = new Object();

    public static MediaSession mediaSession = null;


    /**
     * Code of the last key passed on; an event with the same code is ignored.
     */
    private static int lastKeyCode;
    /**
     * Set by the media play key and cleared by the media stop key; while set, every key-up event
     * is ignored.
     */
    public static boolean mediaKeyHeld;

    /**
     * The activity from the last attachActivity call; openCurrentClient posts to its UI thread.
     */
    private static Activity currentActivity;
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;
    private static IntentFilter batteryFilter;
    private static Intent batteryIntent;
    /**
     * Time of the last battery notice in milliseconds. 0 means none was sent yet, which lets the
     * first report through.
     */
    private static long lastBatteryReportTime;


    private static ServiceConnection serviceConnection;

    static Context appContext;
    /**
     * The low-performance lock is held while WiFi is the active network. The high-performance one
     * exists beside it and is held only for call activity and PTT.
     */
    private static volatile WifiManager.WifiLock lowPerfWifiLock;
    private static volatile WifiManager.WifiLock highPerfWifiLock;
    /**
     * Set when startDisconnectTimer starts the reconnect notifier.
     */
    static boolean reconnectPending;
    /**
     * One-shot 500 ms timer that holds back a PTT stop; cancelPttTimer cancels it when a new
     * packet arrives.
     */
    private static Timer pttTimer;
    /**
     * The stop packet waiting for the timer. setPendingPtt delivers it early when a different
     * packet arrives.
     */
    static CallRequestMessage pendingPtt;
    /**
     * The last confirm response stored through setPendingAck. A status of 0 for the pending stop's
     * call makes a following start drop both packets.
     */
    private static ConfirmResponse pendingAck;

    /**
     * Receives all session callbacks; its monitor also guards session setup and teardown.
     */
    public static BridaVelSystem instance;
    public static SoundManager soundManager;
    public static VideoManager videoManager;

    /**
     * Stored with every event row, so rows of this installation can be told apart.
     */
    public UUID instanceId;

    /**
     * Derived once, by the first login, from hardware identifiers or a stored file; null until
     * then.
     */
    public static UUID deviceUuid = null;

    static {
        // getDeviceName only reads Build fields, so it works before any library is loaded.
        AppLog.logInfo("BridaVelSystem", String.format("Initializing device %s ...", getDeviceName()));

        // The native libraries are the device build's; where they are absent (a host without
        // them) the Java paths are used and nothing native is called.
        try {
            // The native getArmPlatform and getCpuFeatures are called only after this load
            // succeeds. An UnsatisfiedLinkError here or in a later load skips the rest of the
            // block, and libraries already loaded stay loaded.
            System.loadLibrary("boot");
            AppLog.logInfo("BridaVelSystem", String.format("running on arm (%d) bit", getArmPlatform()));
            System.loadLibrary("SDL");

            // The bit selects the set: with it, the three neon libraries; without it, the three
            // general ones, loaded in the same order.
            if ((getCpuFeatures() & 0x4) == 0x4) { // NEON support
                AppLog.logInfo("BridaVelSystem", "loading Neon libraries ...");
                System.loadLibrary("webrtcneon");
                System.loadLibrary("ffmpegneon");
                System.loadLibrary("fleetneon");
            } else {
                AppLog.logInfo("BridaVelSystem", "loading  general libraries ...");
                System.loadLibrary("webrtc");
                System.loadLibrary("ffmpeg");
                System.loadLibrary("fleet");
            }
        } catch (UnsatisfiedLinkError e) {
            AppLog.logInfo("BridaVelSystem", "native libraries not available: " + e.getMessage());
        }

        // Created here, so ensureInstance builds one only when this did not run.
        instance = new BridaVelSystem();

        // initialize the sound manager
        soundManager = SoundManager.instance;
        // Runs whether or not the libraries above were loaded.
        VideoManager.NativeInitialize();

        AppLog.logInfo("BridaVelSystem", "initializing message system ...");

        // The same connection object binds the service in attachActivity and unbinds it in
        // shutdown.
        serviceConnection = new FleetServiceConnection();
    }

    /**
     * Notifications need the screen NotificationHelper2 was initialised with; before the main
     * screen exists (during login) they are skipped.
     */
    private static void showNotification(int type, String title, String message, Bundle bundle) {
        if (NotificationHelper2.activity != null) {
            NotificationHelper2.showNotification(type, title, message, bundle);
        }
    }

    /**
     * Only updates the LED status, and does nothing before NotificationHelper2 has a notification
     * manager.
     */
    private static void clearStatusNotifications() {
        if (NotificationHelper2.notificationManager != null) {
            NotificationHelper2.updateLedStatus();
        }
    }

    /**
     * Maps the active network to 0, 1 or 2 and acts only on a change. Losing the network releases
     * both WiFi locks, gaining WiFi creates them, and mobile only logs. Example: going from WiFi
     * to mobile moves networkType from 1 to 2 and keeps the WiFi locks, which are released only on
     * a change to 0. Every change wakes the session's connector.
     */
    public static void updateNetworkState() {
        int newType = 0;

        synchronized (instance) {
            // Nothing can be queried before attachActivity or login has stored a context, so
            // networkType stays as it was.
            if (appContext == null) {
                return;
            }

            ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                // Network types other than WiFi and mobile count as 0, not connected.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    newType = 1;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    newType = 2;
                }
            }

            if (newType != networkType) {
                switch (newType) {
                    case 0: { // not connected
                        AppLog.logInfo("BridaVelSystem", "Network state changed - not connected");
                        releaseWifiLocks();
                        break;
                    }
                    case 1: { // WiFi
                        AppLog.logInfo("BridaVelSystem", "Network state changed - WiFi");
                        acquireWifiLocks(appContext);
                        break;
                    }
                    case 2: { // Mobile
                        AppLog.logInfo("BridaVelSystem", "Network state changed - Mobile");
                        break;
                    }
                }

                // Stored before the connector is woken, still under the instance lock.
                networkType = newType;
                if (session != null) {
                    // wake the connector so it retries at once on the new network
                    Object signal = session.connector.monitor;
                    // The flag is set under the connector's monitor before notifyAll, so a waiter
                    // that checks it after waking sees TRUE.
                    synchronized (signal) {
                        session.connector.signaled = Boolean.TRUE;
                        signal.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * Filters key events and posts the rest to the main activity's UI thread. The held check runs
     * first, then the play and stop keys update mediaKeyHeld, then repeats are dropped. Example:
     * pressing play sets mediaKeyHeld, so its release and every later release are ignored until
     * stop is pressed; stop clears the flag and plays tone 6.
     */
    public static void handleKeyEvent(KeyEvent event, boolean down) {
        int code = event.getKeyCode();

        // if the mediakey is held down then ignore up events
        if (mediaKeyHeld && !down) {
            return;
        }

        if ((down) && (code == KeyEvent.KEYCODE_MEDIA_PLAY)) { // 126
            mediaKeyHeld = true;
        }

        if ((down) && (code == KeyEvent.KEYCODE_MEDIA_STOP)) { // 86
            mediaKeyHeld = false;
            SoundManager.playNotification(6);
        }

        // ignore key repeats
        if (code == lastKeyCode) {
            return;
        }

        lastKeyCode = code;

        final MainActivity mainActivity = DeviceHelper.mainActivity;
        // Without a main activity the event is dropped, though lastKeyCode was already updated.
        if (mainActivity != null) {
            mainActivity.uiHandler.post(new KeyEventRunnable(mainActivity, event));
        }
    }

    /**
     * Starts transmitting (action 0) on the session's current call; callCode, codec and frameCount
     * are not used. It needs a session, a current call and that call connected, otherwise nothing
     * happens. The start goes out at once through sendPttPacket, then the loudspeaker is forced
     * on; stopPtt turns it off again.
     */
    public static void startVoiceTransmit(String callCode, int codec, int frameCount) {
        if (session == null) {
            return;
        }

        ActiveCall receiver = session.callManager.currentCall;
        if (receiver == null) {
            return;
        }

        if (!receiver.connected) {
            return;
        }

        sendPttPacket(new CallRequestMessage(receiver.callId, (byte) 0));
        soundManager.setLoudspeakerForced(true);
    }

    /**
     * Even actions (0, 2, 4, 6) are starts and go out at once. Odd actions (1, 3, 5, 7) are stops
     * and wait 500 ms in pendingPtt.
     */
    private static void sendPttPacket(CallRequestMessage ptt) {
        // Taken before the lock, so the link is in high-performance mode for every PTT packet. It
        // does nothing until the WiFi locks have been created.
        acquireHighPerfWifi();

        synchronized (tabLock) {
            // Any running delay timer is cancelled first. The pending stop is then dropped,
            // delivered or replaced below, so the timer never fires for a stop that was already
            // handled here.
            cancelPttTimer();

            switch (ptt.action) {
                case 0:
                case 2:
                case 4:
                case 6: {
                    // an acknowledged stop for the same target that is still pending is dropped
                    if (pendingPtt != null) {
                        if ((ptt.callId.equals(pendingPtt.callId))) {
                            if ((pendingAck != null) && (ptt.callId.equals(pendingAck.id))) {
                            if (pendingAck.status == 0) {
                                pendingPtt = null;
                                return;
                            }
                        }
                        }
                    }
                }
            }

            switch (ptt.action) {
                case 1:
                case 3:
                case 5:
                case 7: {
                    // delay the packet by a short gap
                    setPendingPtt(ptt);
                    pttTimer = new Timer("FleetPttTimer");
                    // PttTimerTask runs on the timer's own thread after 500 ms unless a later
                    // packet cancels it first.
                    pttTimer.schedule(new PttTimerTask(), 500L);

                    // play a tone
                    SoundManager.playNotification(70);
                    break;
                }
                default: {
                    // flush any pending ptt
                    setPendingPtt(null);
                    deliverPacket(ptt);
                    break;
                }
            }
        }
    }

    /**
     * Sends a PTT packet now. For a stop, the matching call in the static call manager is first
     * marked not held and the call state refreshed, so local state changes before the packet
     * leaves. Without a call manager or a matching call the packet is sent anyway, and sendRequest
     * drops it only when no session exists.
     */
    static void deliverPacket(CallRequestMessage ptt) {
        CallManager2 store = callManager;
        if (store != null) {
            // find the transmit channel
            ActiveCall client = (ActiveCall) store.calls.get(ptt.callId);
            if (client != null) {
                // update the channel when sending a ptt stop
                switch (ptt.action) {
                    case 1:
                    case 3:
                    case 5:
                    case 7: {
                        client.held = false;
                        store.updateCallState(false);
                        break;
                    }
                }
            }
        }

        sendRequest(ptt);
    }

    /**
     * Stops background work in order: the PTT timer, the system and disconnect timers, the
     * repeating alarm, then the session (closeClient waits for its close thread), the WiFi locks,
     * the service, the wake lock and sound. alarmIntent stays set, so a later attachActivity does
     * not schedule the alarm again. The system timer field is cleared, so attachActivity does
     * create that timer anew.
     */
    public static void shutdown() {
        cancelPttTimer();

        if (systemTimer != null) {
            systemTimer.cancel();
            systemTimer = null;
        }

        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }

        if (alarmManager != null) {
            if (alarmIntent != null) {
                alarmManager.cancel(alarmIntent);
            }
        }

        closeClient();
        releaseWifiLocks();

        // Unbinding, stopForeground and stopSelf happen only while bound. The flag is then
        // cleared, so attachActivity will start and bind the service again.
        if (serviceBound) {
            if ((appContext != null) && (serviceConnection != null)) {
                appContext.unbindService(serviceConnection);
            }

            if (service != null) {
                // remove from the foreground
                service.stopForeground(true);
                service.stopSelf();
            }

            serviceBound = false;
        }

        synchronized (BridaVelSystem.class) { // the wake lock's own guard: closeClient waits under instance for threads that get here
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }

        // Releases the shared sound manager after the session and service are gone.
        soundManager.release();

        if (AppState.isThirdPartyEnabled()) {
            ThirdPartyServices.shutdown();
        }
    }

    /**
     * Returns null instead of throwing when the constructor fails; login then keeps session null
     * and still returns true. deviceUuid is passed in, so login derives it before calling this.
     */
    private static ClientSession createClient(Context context, ServerConfig connInfo) {
        ClientSession newClient;

        try {
            newClient = new ClientSession(context, deviceUuid, connInfo, SoundManager.audioSession, SoundManager.player);
        } catch (Exception ex) {
            newClient = null;
            AppLog.logError("BridaVelSystem", "failed to create bridaVel: " + (ex.getMessage() == null ? "NullException" : ex.getMessage()));
        }

        return (newClient);
    }

    /**
     * Called per activity, and each step guards itself, so repeated calls create each timer,
     * tracker, media session, alarm and video manager only once. Only the service start and bind
     * repeat, and only while the service is unknown or unbound.
     */
    public static void attachActivity(Activity activity) {
        Context context;

        if (systemTimer == null) {
            systemTimer = new Timer("FleetSystemTimer");
            // First run after 1 s, then every 10 s at a fixed rate.
            systemTimer.scheduleAtFixedRate(new SystemTimerTask(), 1000, 10000);
        }

        currentActivity = activity;
        // appContext holds the application context, not the activity passed in.
        appContext = DeviceHelper.applicationContext;
        context = appContext;
        soundManager.init(context);

        try {

            if ((service == null) || (serviceBound == false)) {
                Intent intent = new Intent(context, BridaVelService.class);
                // Started as well as bound, so the service keeps running after an unbind until
                // shutdown calls stopSelf.
                context.startService(intent);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }

        } catch (Exception e) {
            AppLog.logError("BridaVelSystem", e.getMessage() == null ? "NullException" : e.getMessage());
        }

        // make sure we have the current network state
        updateNetworkState();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        if (rotationTracker == null) {
            RotationTracker tracker = new RotationTracker();
            tracker.lock = new Object();
            tracker.orientationListener = new OrientationListener(tracker, appContext);
            rotationTracker = tracker;
        }

        // Headset and media buttons reach HeadsetButtonCallback through the app's media session.
        if (mediaSession == null) {
            mediaSession = new MediaSession(appContext, "BridaVelSystem");
            mediaSession.setCallback(new HeadsetButtonCallback());
            mediaSession.setActive(true);
        }

        // Raises the priority of the thread that runs attachActivity, not of the timer threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // setup the repeating alarm
        if (alarmIntent == null) {
            Intent intent = new Intent(appContext, AlarmReceiver.class);
            // Request code 0, marked immutable, since current Android releases require a
            // mutability flag on PendingIntents.
            alarmIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            // An inexact, device-waking alarm every 180000 ms (3 minutes), first due now; each
            // broadcast goes to AlarmReceiver.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    180000, alarmIntent);
        }

        if (videoManager == null) {
            videoManager = new VideoManager(soundManager);
        }
        AppLog.logInfo("BridaVelSystem", String.format("New Activity (%s)", activity.getClass().getSimpleName()));
    }

    /**
     * Loads the stored user and fills the static login fields, derives deviceUuid on first use,
     * then creates and runs the session under the instance lock if none exists. Returns false only
     * when no user has this id; a failure while creating the session is logged and still yields
     * true. The outcome arrives later through onLoginResult and loginEvents.
     */
    public static boolean login(int id, Context context, Object eventHandle) {
        File loginFile;

        // Login runs from the login screen, before any activity was attached.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // The settings the login and the session read (remote monitoring, tones, ...).
        AppSettings.load(appContext);
        if (database == null) {
            database = new FleetDatabase(appContext);
        }

        currentUser = database.loadUserById(id);

        if (currentUser == null) {
            return (false);
        }

        ClientSession.deviceName = currentUser.name.trim();

        String tmp = currentUser.password;
        // The stored password becomes the session label, and null becomes "".
        ClientSession.sessionLabel = (tmp == null ? "" : tmp);
        String serverAddress = currentUser.server;
        // Without a stored uuid, the user id keeps its previous value. In kiosk mode the login
        // token likewise keeps its previous value.
        if (currentUser.uuid != null) {
            localUserId = currentUser.uuid;
            ClientSession.currentUserId = localUserId;
        }
        if (!DeviceHelper.isStRoipDevice()) {
            loginFile = AppState.getLoginFile(id);
            try {
                // The whole file becomes the tag; a missing file or a read error gives "".
                ClientSession.clientTag = (loginFile.exists() ? new String(Files.readAllBytes(loginFile.toPath())) : "");
            } catch (IOException e) {
                ClientSession.clientTag = "";
            }
        }
        if (ClientSession.clientTag == null) {
            ClientSession.clientTag = "";
        }

        if (eventHandle != null) {
            // The handle is added to loginEvents on every call that passes one.
            loginEvents.addListener(eventHandle);
        }

        AppState.logEvent("wf.connecting");

        // Derived once per process, and later logins reuse it even for another user.
        if (deviceUuid == null) {
            TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);

            // The telephony device id is read only below Android 10 (Q); from Q on it counts as
            // absent.
            String deviceId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)?telephonyManager.getDeviceId():null;
            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This fixed ANDROID_ID value is treated as absent.
            if ("9774d56d682e549c".equals(androidId)) {
                androidId = null;
            }
            String btMacAddress = PropUtil.getSystemProper("ril.bt_macaddr", "");
            String wiFiMacAddress = PropUtil.getSystemProper("ril.wifi_macaddr", "");
            String imei = PropUtil.getSystemProper("ril.IMEI", "");
            String serialNumber = PropUtil.getSystemProper("ril.serialnumber", "");
            String serialNo = PropUtil.getSystemProper("ro.serialno", "");
            String buildSerialNo = Build.SERIAL;

            // build the device id from the available hardware identifiers
            String hashString = "";

            // Identifiers are appended in a fixed order, skipping null and empty ones, so the same
            // hardware gives the same string on every run.
            if ((deviceId != null) && (!deviceId.isEmpty())) {
                hashString = hashString + deviceId;
            }
            if ((androidId != null) && (!androidId.isEmpty())) {
                hashString = hashString + androidId;
            }
            if ((btMacAddress != null) && (!btMacAddress.isEmpty())) {
                hashString = hashString + btMacAddress;
            }
            if ((wiFiMacAddress != null) && (!wiFiMacAddress.isEmpty())) {
                hashString = hashString + wiFiMacAddress;
            }
            if ((imei != null) && (!imei.isEmpty())) {
                hashString = hashString + imei;
            }
            if ((serialNumber != null) && (!serialNumber.isEmpty())) {
                hashString = hashString + serialNumber;
            }
            if ((serialNo != null) && (!serialNo.isEmpty())) {
                hashString = hashString + serialNo;
            }
            if ((buildSerialNo != null) && (!buildSerialNo.isEmpty())) {
                hashString = hashString + buildSerialNo;
            }

            if ((hashString != null) && (!hashString.isEmpty())) {
                try {
                    // The 16-byte MD5 digest in hex is cut at offsets 8, 12, 16 and 20. For a
                    // 32-character hex string that gives groups of 8, 4, 4, 4 and 12 characters,
                    // the form UUID.fromString accepts.
                    MessageDigest m = MessageDigest.getInstance("MD5");
                    byte[] msg_bytes = m.digest(hashString.getBytes());
                    String md5hash = BleUtils.toHexString(msg_bytes.length, msg_bytes);
                    hashString = md5hash.substring(0, 8) + "-" + md5hash.substring(8, 12) + "-" + md5hash.substring(12, 16) + "-" + md5hash.substring(16, 20) + "-" + md5hash.substring(20);
                } catch (NoSuchAlgorithmException ex) {
                    hashString = null;
                }
            }

            // With no identifier at all, or no MD5 available, the id comes from the file fid under
            // sdcard/backups/apps/fleet. If the file cannot be read, a new random UUID is written
            // there, so later runs read the same id back.
            if ((hashString == null) || (hashString.isEmpty())) {
                File sdCardPath = new File("sdcard/backups/apps/fleet");
                // create the directory if it does not already exist
                if (!sdCardPath.exists()) {
                    sdCardPath.mkdirs();
                }

                File file = new File(sdCardPath.getPath(), "fid");
                FileInputStream fIn = null;
                try {
                    fIn = new FileInputStream(file);
                    // The file is read with a single read call into a buffer of the file's length.
                    byte[] fileData = new byte[(int) file.length()];
                    fIn.read(fileData);
                    fIn.close();
                    hashString = new String(fileData, 0, fileData.length);
                } catch (Exception e) {
                    hashString = null;
                    if (fIn != null) {
                        try {
                            fIn.close();
                        } catch (IOException ioe) {
                        }
                    }
                }

                // If the random id cannot be written, the partial file is deleted. The id is still
                // used for this run, so the next run creates another one.
                if (hashString == null) {
                    hashString = UUID.randomUUID().toString();
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        fOut.write(hashString.getBytes());
                        fOut.close();
                    } catch (Exception e) {
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (IOException ioe) {
                            }
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }

            // Parsed from the formatted hash, the file contents or the random id.
            deviceUuid = UUID.fromString(hashString);
        }

        synchronized (instance) {
            // The instance id is taken from the first device id and kept afterwards.
            if (instance.instanceId == null) {
                instance.instanceId = deviceUuid;
            }

            try {
                SoundManager.initSoundEffects();

                // An existing session is kept, so a login while a session exists creates nothing
                // new.
                if (session == null) {
                    // look at our settings and create a our connection info
                    ServerConfig connInfo = new ServerConfig();

                    String sTemp = serverAddress;
                    if (!sTemp.isEmpty()) {
                        // the server may be given as "<host>:<port>" or just a host
                        connInfo.host = sTemp;
                        // "host:port" sets both. A string with no colon or with several colons is
                        // used whole as the host, and the port keeps its default. Example:
                        // "srv:4000" gives host srv and port 4000; a non-numeric port throws, the
                        // catch below logs it, and no session is created.
                        String[] splits = sTemp.split(":");
                        if (splits.length == 2) {
                            connInfo.host = splits[0];
                            connInfo.cmdPort = Integer.parseInt(splits[1]);
                        }
                    }
                    session = createClient(appContext, connInfo);

                    // if we are not already connected, try it
                    if (session != null) {
                        // The shared fields are copied before the listeners are set and the
                        // session runs, so callbacks raised from run already see them.
                        dataStore = session.dataStore;
                        callManager = session.callManager;
                        activeCalls = callManager.calls;

                        session.listener = instance;
                        session.videoListener = instance;
                        session.hostSystem = instance;

                        session.run();
                    }
                }
            } catch (Exception e) {
                AppLog.logError("BridaVelSystem", "failed to Open BridaVelSystem: " + (e.getMessage() == null ? "NullException" : e.getMessage()));
                DeviceHelper.logException(e);
            }
        }
        return (true);
    }

    /**
     * Called by the session with the login outcome. Audio capture is set up first, only on success
     * with a session, then loginEvents is told. On success the newest known location goes out, the
     * tracker restarts, and then the offline batch is sent.
     */
    public void onLoginResult(String message, Boolean success) {
        ClientSession session = BridaVelSystem.session;

        if ((success == true) && (session != null)) {
            soundManager.setupAudioCapture();
        }

        loginEvents.dispatchEvent(instance, new LoginEvent(success, message));

        if (success == true) {
            AppState.logEvent("wf.loggedin");

            Location location;
            LocationTracker clientLocation;
            LocationMessage locationUpdatePacket;

            // Sent before the tracker restarts and before the stored batch, so the server gets a
            // current position right after login.
            location = getLastLocation();
            if (location != null) {
                locationUpdatePacket = new LocationMessage(28, (byte) 0);
                locationUpdatePacket.id = deviceUuid;
                locationUpdatePacket.location = location;
                session.sendEvent(locationUpdatePacket);
            }

            clientLocation = session.locationTracker;
            if (clientLocation != null) {
                clientLocation.restart();
            }

            // locations stored while offline go out as one batch
            List stored;
            // Copied and cleared under the Vector's own monitor, the same one its add takes. A
            // location onLocation adds meanwhile goes into the next batch and is neither lost nor
            // sent twice.
            synchronized (storedLocations) {
                stored = new Vector(storedLocations);
                storedLocations.clear();
            }
            if (!stored.isEmpty()) {
                sendLocationBatch(deviceUuid, stored);
            }
        }
    }

    /**
     * The newest fix any provider holds, or null without permission or fix.
     */
    private static Location getLastLocation() {
        LocationManager manager = LocationTracker.locationManager;
        if (manager == null) {
            return (null);
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the largest time wins. Example: a
            // network fix at time 100 and a GPS fix at time 90 return the network fix.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if ((fix != null) && ((best == null) || (fix.getTime() > best.getTime()))) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return (null);
        }
        return (best);
    }

    /**
     * Dispatches on runtime type. The first matching branch wins and types not listed are dropped.
     * Every string is forwarded to statusEvents, whatever its source.
     */
    @Override
    public void OnEvent(Object source, Object data) {

        if (data instanceof String) {
            String sData = (String) data;

            if (session != null) {
                // Only strings from the current session change state here; strings from other
                // sources just go to statusEvents.
                if (source.equals(session)) {
                    // now we check for a message from the client object we're interested in
                    if (sData.equals("Connected")) {
                        // On connect: the forced loudspeaker is turned off, the player paused, the
                        // connected notice shown, the battery notice sent (at most hourly) and the
                        // tracker restarted.
                        soundManager.setLoudspeakerForced(false);
                        if (SoundManager.player != null) {
                            SoundManager.player.pause();
                        }

                        showNotification(1, "", appContext.getString(R.string.connected), null);

                        // and the battery status
                        reportBatteryStatus();
                        AppState.logEvent("wf.connected");
                        LocationTracker clientLocation = session.locationTracker;
                        if (clientLocation != null) {
                            clientLocation.restart();
                        }

                        if (AppState.isBackgroundMode() || AppState.isLockScreenMode()) {
                            clearStatusNotifications();

                            // The old timer is cancelled first because startDisconnectTimer starts
                            // one only when none runs, so 1102 replaces the disconnect code 1101.
                            if (disconnectTimer != null) {
                                disconnectTimer.cancel();
                                disconnectTimer = null;
                            }

                            startDisconnectTimer(1102);
                        }

                        // send the channel settings from our app settings
                        if ((AppSettings.audioDeviceEnabled) && AppSettings.audioDevice != -1 && AppSettings.audioDeviceMode != -1) {
                            setAudioDevice(AppSettings.audioDevice, (AppSettings.audioDeviceMode == 2));
                        }
                    } else if (sData.equals("Disconnected")) {
                        AppState.logEvent("wf.disconnected");
                        if (AppState.isBackgroundMode() || AppState.isLockScreenMode()) {
                            clearStatusNotifications();

                            if (disconnectTimer != null) {
                                disconnectTimer.cancel();
                                disconnectTimer = null;
                            }

                            startDisconnectTimer(1101);
                        }
                        // show some notifications
                        Activity activity = NotificationHelper2.activity;
                        // On the main screen the disconnected notice and tone are shown; on any
                        // other screen a prompt to log in is shown instead.
                        if (activity instanceof MainActivity) {
                            showNotification(2, "", appContext.getString(R.string.disconnected), null);

                            // play the disconnected sound effect
                            if (!session.stopped) {
                                SoundManager.playNotification(8);
                            }
                        } else {
                            showNotification(3, "", appContext.getString(R.string.notify_login), null);
                        }

                        LocationTracker clientLocation = session.locationTracker;
                        if (clientLocation != null) {
                            clientLocation.restart();
                        }

                        clientLocation = session.locationTracker;
                        if (clientLocation != null) {
                            clientLocation.pause();
                        }

                        // if we have a repeating voice transmit, stop it
                        soundManager.setLoudspeakerForced(false);
                        if (SoundManager.player != null) {
                            SoundManager.player.pause();
                        }

                        // serverSettings is cleared, so the next connection's settings are taken
                        // fresh.
                        SoundManager.release();
                        serverSettings = null;
                    }
                }
            }
            // Forwarded after the handling above, so listeners run after the notifications and
            // timers have changed.
            statusEvents.dispatchEvent(source, sData);
        } else if (data instanceof LocationEvent) {
            onLocation((LocationEvent) data);
        } else if (data instanceof ConnectionState) {
            // Connection state goes to loginEvents, the same list that gets the login result.
            loginEvents.dispatchEvent(instance, (ConnectionState) data);
        } else if (data instanceof ControlEvent) {
            videoEvents.dispatchEvent(instance, (ControlEvent) data);
        } else if (data instanceof MonitoringEvent) {
            audioEvents.dispatchEvent(instance, (MonitoringEvent) data);
        } else if (data instanceof ConfirmResponse) {
            responseEvents.dispatchEvent(instance, (ConfirmResponse) data);
        } else if (data instanceof ConfirmRequest) {
            responseEvents.dispatchEvent(instance, (ConfirmRequest) data);
        } else if (data instanceof MediaRequest) {
            mediaEvents.dispatchEvent(instance, (MediaRequest) data);
        } else if (data instanceof DataMessage) {
            dataEvents.dispatchEvent(instance, (DataMessage) data);
        } else if (data instanceof JobEvent) {
            dataEvents.dispatchEvent(instance, (JobEvent) data);
        } else if (data instanceof DownloadProgressEvent) {
            statusEvents.dispatchEvent(instance, (DownloadProgressEvent) data);
        } else if (data instanceof AlarmEvent) {
            alarmDispatcher.dispatchEvent(instance, (AlarmEvent) data);
        }
    }

    /**
     * On a wide layout, an open contacts panel is closed first and consumes the press. Otherwise
     * the top tag is popped and the tag now on top is shown, or contacts when the stack is empty.
     * Example: with contacts then map on the stack, map is popped and contacts (tab 0) is shown.
     * An unknown tag is popped without a switch, and an empty stack does nothing.
     */
    public static void handleBackPress() {
        String currentTab;

        if (!AppState.isCompactLayout()) {
            // MainActivity has one side panel, contactsPanel; the details, map and events branches close it.
            if ((MainActivity.contactsPanel != null) && (MainActivity.contactsPanel.getVisibility() == View.VISIBLE)) {
                MainActivity.contactsPanel.setVisibility(View.GONE);
                return;
            } else if ((MainActivity.contactsPanel != null) && (MainActivity.contactsPanel.getVisibility() == View.VISIBLE)) {
                MainActivity.contactsPanel.setVisibility(View.GONE);
                return;
            } else if ((MainActivity.contactsPanel != null) && (MainActivity.contactsPanel.getVisibility() == View.VISIBLE)) {
                MainActivity.contactsPanel.setVisibility(View.GONE);
                return;
            } else if ((MainActivity.contactsPanel != null) && (MainActivity.contactsPanel.getVisibility() == View.VISIBLE)) {
                MainActivity.contactsPanel.setVisibility(View.GONE);
                return;
            }
        }

        if (tabHistory.size() > 0) {
            // Set before the switch, so the next pushTabHistory call leaves the stack unchanged.
            skipTabHistoryPush = true;
            tabHistory.pop();

            // try and pop off to the last tab
            if (tabHistory.size() == 0) {
                currentTab = "contacts";
            } else {
                currentTab = (String) tabHistory.get(tabHistory.size() - 1);
            }

            if ("contacts".equals(currentTab)) {
                DeviceHelper.mainActivity.getTabHost().setCurrentTab(0);
            } else if ("map".equals(currentTab)) {
                DeviceHelper.mainActivity.getTabHost().setCurrentTab(1);
            } else if ("events".equals(currentTab)) {
                DeviceHelper.mainActivity.getTabHost().setCurrentTab(2);
            } else if ("settings".equals(currentTab)) {
                DeviceHelper.mainActivity.getTabHost().setCurrentTab(3);
            }
        }
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace. Non-letters before it
     * keep the flag set, so "1abc" becomes "1Abc" and "galaxy s9" becomes "Galaxy S9". Other
     * letters keep their case.
     */
    private static String capitalizeWords(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        StringBuilder phrase = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : s.toCharArray()) {
            // && binds tighter than ||, so every whitespace enters the branch and sets the flag
            // again.
            if (nextTitleCase && Character.isLetter(c) || Character.isWhitespace(c)) {
                c = Character.toUpperCase(c);
                nextTitleCase = Character.isWhitespace(c);
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    public static void clearTabHistory() {
        tabHistory.clear();
    }

    /**
     * The prefix test is case-sensitive. Example: manufacturer "acme" with model "acme X1" gives
     * "Acme X1"; with model "X1" it also gives "Acme X1", and the model itself is left as it is.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        }
        return capitalizeWords(manufacturer) + " " + model;
    }

    /**
     * Counts contacts whose id matches no user's userId and whose name contains the filter,
     * ignoring case; an empty filter counts every such contact. Each contact scans all users, so
     * the cost grows with contacts times users. The filter must not be null.
     */
    public static int countFilteredContacts(String filter) {
        int rv = 0;
        boolean inGroup;

        for (Object addresses : dataStore.contacts.values()) {
            ContactInfo address = (ContactInfo) addresses;
            inGroup = false;

            Iterator i = (Iterator) dataStore.users.values().iterator();
            while (i.hasNext()) {
                UserStatus member = (UserStatus) i.next();
                if ((member.userId != null) && (address.id.compareTo(member.userId) == 0)) {
                    inGroup = true;
                    break;
                }
            }
            // if the address is not a member and either the filter is empty or the name contains the filter...
            // (contacts carry no visibility flag; the views filter themselves, so only the count is kept)
            if ((!inGroup) && (filter.equals("") || address.name.toLowerCase().contains(filter.toLowerCase()))) {
                rv++;
            }
        }

        return (rv);
    }

    /**
     * The index is 1-based because the counter is raised before the comparison. 1 gives the first
     * tag in the map's iteration order, while 0, negative indexes and indexes past the end give
     * null.
     */
    public static CountedItem getItemAt(int index) {
        int i = 0;

        for (Object address : dataStore.tags.values()) {
            i++;
            if (i == index) {
                return ((CountedItem) address);
            }
        }

        return (null);
    }

    /**
     * Together with countIdleClients this splits activeCalls by the connected flag, so the two
     * counts add up to its size when nothing changes between the calls.
     */
    public static int countBusyClients() {
        int rv = 0;

        for (Object client : activeCalls.values()) {
            // Only connected calls count as busy and only not-yet-connected ones as idle.
            if (((ActiveCall) client).connected) {
                rv++;
            }
        }
        return (rv);
    }

    public static int countIdleClients() {
        int rv = 0;

        for (Object client : activeCalls.values()) {
            if (!((ActiveCall) client).connected) {
                rv++;
            }
        }
        return (rv);
    }

    /**
     * Sends battery notice type 5 at most once an hour and only while the link is up.
     * registerReceiver with a null receiver returns the sticky battery intent without registering
     * anything. The level is scaled to a percentage: level 45 of scale 50 gives 90, and a scale of
     * 0 or -1 passes the raw level through.
     */
    public static void reportBatteryStatus() {
        int plugged, scale, level;
        boolean usbCharge, acCharge;
        int batteryLevel;
        long now = System.currentTimeMillis();

        if (!isConnected()) {
            return;
        }

        // only report battery status once per hour
        if ((lastBatteryReportTime != 0) && ((now - lastBatteryReportTime) <= (1000 * 60 * 60))) {
            return;
        }

        try {
            batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryIntent = appContext.registerReceiver(null, batteryFilter);

            // How are we charging?
            plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;

            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryLevel = (scale > 0) ? (int) (((float) (level * 100)) / ((float) scale)) : level;

            String msg = "Battery status: usbCharge = " + usbCharge + " acCharge = " + acCharge + " batteryLevel = " + batteryLevel;

            sendNotice((byte) 5, msg);
            // The time is stored only after sending, so when something above fails the next call
            // tries again.
            lastBatteryReportTime = now;

        } catch (Exception e) {
            DeviceHelper.logException(e);
            return;
        }
    }

    /**
     * Reports a battery level the device state receiver measured, as the same notice
     * reportBatteryStatus sends. Dropped while offline.
     */
    public static void notifyBattery(int batteryLevel, boolean charging) {
        if (!isConnected()) {
            return;
        }
        sendNotice((byte) 5, "Battery status: charging = " + charging + " batteryLevel = " + batteryLevel);
        // Shares the time stamp, so reportBatteryStatus stays silent for the next hour.
        lastBatteryReportTime = System.currentTimeMillis();
    }

    /**
     * Failures are logged and the message is dropped. A chat message is stored as an incoming unread
     * message (direction 1, status 7) of its sender or group and handed to the chat (mediaEvents).
     */
    public static void handleIncomingMessage(ChatMessageRecord message) {
        SessionState newMessage;
        boolean notify;

        try {
            notify = true;
            newMessage = new SessionState();

            // statusCode holds the direction, flags the state and retryCount the event type.
            newMessage.statusCode = 1;
            newMessage.flags = 7;
            newMessage.retryCount = FleetDatabase.mapEventType(message.status);
            newMessage.startTime = message.time.getTime();
            newMessage.tokenId = localUserId;
            newMessage.uuid = message.id;
            newMessage.content = message.content;
            newMessage.userName = message.senderName;
            newMessage.groupId = message.groupId;
            // For group messages the device and user ids stay null and the group id names the
            // conversation; direct messages keep the device and the sender.
            newMessage.deviceId = message.groupId == null ? message.deviceId : null;
            newMessage.userId = message.groupId == null ? message.senderId : null;

            // Saved before mediaEvents is told.
            database.saveEvent(newMessage);
            mediaEvents.dispatchEvent(instance, message);

            // notify is always true here, so only the foreground check below decides.
            if (notify) {
                Bundle bundle = new Bundle();
                bundle.putString("message", message.content);
                bundle.putString("username", newMessage.userName);
                // String.valueOf gives "null" when both ids are null.
                bundle.putString("deviceid", String.valueOf(message.groupId != null ? message.groupId : message.deviceId));

                // The notification and tone 18 come only while the app is not in the foreground.
                if (!AppState.isAppInForeground()) {
                    showNotification(1004, newMessage.userName, message.content, bundle);
                    SoundManager.playNotification(18);
                }
            }
        } catch (Exception e) {
            DeviceHelper.logException(e);
        }
    }

    /**
     * Tone 16 plays for even states (0, 2, 4, 6) when status sounds are on. The packet then goes
     * through sendPttPacket, so odd states are held back 500 ms like a PTT stop.
     */
    public static void sendStatus(UUID forUser, byte state) {
        if ((AppSettings.statusSounds) &&
                ((state == 6) || (state == 4) || (state == 2) || (state == 0))) {
            SoundManager.playNotification(16);
        }

        sendPttPacket(new CallRequestMessage(forUser, state));
    }

    /**
     * Looks up the call stored under the own user id and opens it on currentActivity's UI thread.
     * Nothing happens without that call or without a main activity.
     */
    public static void openCurrentClient() {
        if (activeCalls == null) {
            return;
        }

        if (BridaVelSystem.localUserId == null) {
            return;
        }

        final ActiveCall obj = (ActiveCall) activeCalls.get(BridaVelSystem.localUserId);

        if ((obj != null) && (DeviceHelper.mainActivity != null)) {
            currentActivity.runOnUiThread(new OpenSessionRunnable(obj));
        }
    }

    /**
     * PTT_REQUEST carries only the call and the action, so arg1 and arg2 do not reach the wire.
     */
    public static void sendStatusWithArgs(UUID forUser, byte state, int arg1, int arg2) {
        if ((AppSettings.statusSounds) &&
                ((state == 6) || (state == 4) || (state == 2) || (state == 0))) {
            SoundManager.playNotification(16);
        }
        sendPttPacket(new CallRequestMessage(forUser, state));
    }

    /**
     * Writes currentUser back, so login must have loaded it first.
     */
    public static void saveAccount() {
        database.updateUser(currentUser);
    }

    /**
     * Sends the selection (CallRecord 40) and stores it as the default group, which
     * handleServerEvent selects again after event 12/0.
     */
    public static void selectGroup(UUID group) {
        CallRecord packet = new CallRecord(40, (byte) 0);
        packet.groupId = group;
        sendRequest(packet);

        // save the selected group for when we reconnect
        AppSettings.defaultGroup = group;
    }

    /**
     * Same message as notifyClientRemoved except the mode: 2 here, 1 there.
     */
    public static void notifyClientAdded(ActiveCall client) {
        CallCreateMessage packet = new CallCreateMessage(36, (byte) 0, 2);
        packet.call = client;
        sendRequest(packet);
    }

    public static void notifyClientRemoved(ActiveCall client) {
        CallCreateMessage packet = new CallCreateMessage(36, (byte) 0, 1);
        packet.call = client;
        sendRequest(packet);
    }

    /**
     * Stored under tabLock, which sendPttPacket holds while it compares the ack with the pending
     * stop.
     */
    public static void setPendingAck(ConfirmResponse ack) {
        synchronized (tabLock) {
            pendingAck = ack;
        }
    }

    /**
     * Runs with tabLock held by its caller. Replacing a pending stop with another action or call,
     * or clearing it with null, delivers the old stop first; the same action for the same call
     * replaces it silently. Example: stop 1 for call A is pending and stop 3 for A arrives, so
     * stop 1 is sent now and stop 3 waits.
     */
    private static void setPendingPtt(CallRequestMessage ptt) {
        if (pendingPtt != null) {
            if ((ptt == null) ||
                    (pendingPtt.action != ptt.action) || (!pendingPtt.callId.equals(ptt.callId))) {
                deliverPacket(pendingPtt);
            }
        }

        pendingPtt = ptt;
    }

    /**
     * Device config: this device's id with two channel parameters. Dropped without a client.
     */
    public static void setChannelParameters(int first, int second) {
        ClientSession client = session;
        if (client == null) {
            return;
        }

        KeyValueMessage packet = new KeyValueMessage((short) 18);
        // deviceUuid is set whenever a session exists, because login derives it before creating
        // the session.
        packet.put(deviceUuid.toString(), "DeviceID");
        packet.put(String.valueOf(first), "First");
        packet.put(String.valueOf(second), "Second");
        client.sendEvent(packet);
    }

    /**
     * Message 40 carries the count under key "1" and TCP as "true" or "false" under key "2". It is
     * built even without a session and then dropped.
     */
    public static void setAudioDevice(int rxChannelCount, Boolean TCPConnection) {
        KeyValueMessage packet = new KeyValueMessage((short) 40);

        // RX channel count and connection type
        packet.put(String.valueOf(rxChannelCount), Short.toString((short) 1));
        packet.put(String.valueOf(TCPConnection), Short.toString((short) 2));

        if (session != null) {
            session.sendEvent(packet);
        }
    }

    public static void postMapEvent(Object event) {
        mapEvents.dispatchEvent(instance, event);
    }

    /**
     * Each location goes out as its own location report of the given device.
     */
    public static void sendLocationBatch(UUID deviceId, List locations) {
        LocationMessage packet;

        if (session != null) {
            // One message per location, in list order; the count is logged only when they were
            // sent. Without a session nothing is sent and the list is not kept.
            for (Object location : locations) {
                packet = new LocationMessage(28, (byte) 0);
                packet.id = deviceId;
                packet.location = (Location) location;
                session.sendEvent(packet);
            }

            Log.i("BridaVelSystem", "SendLocationBatch Locations Count = " + locations.size());
        }
    }

    public static UUID requestRoomInfo(UUID roomId) {
        UUID requestId;
        KeyValueMessage packet;

        if (session == null) {
            return (null);
        }

        // A fresh random id is sent as RequestID and returned; without a session the result is
        // null.
        requestId = UUID.randomUUID();
        packet = new KeyValueMessage((short) 36);
        packet.put(requestId.toString(), "RequestID");
        packet.put(roomId.toString(), "CallID");

        session.sendEvent(packet);
        return (requestId);
    }

    /**
     * The vectors must hold UserStatus, ContactInfo and TourRecord (group) items respectively.
     * Without a client an id is still returned, but nothing is sent or recorded.
     */
    public static UUID startCall(Vector users, Vector channels, Vector groups, byte reason, int priority, float latitude, UUID room) {
        UUID requestId;
        KeyValueMessage packet;
        StringBuilder userIds = new StringBuilder();
        StringBuilder contactIds = new StringBuilder();
        StringBuilder groupIds = new StringBuilder();

        requestId = UUID.randomUUID();

        if (session != null) {
            if (users != null) {
                for (Object user : users) {
                    UserStatus client = (UserStatus) user;
                    // Ids are joined with commas and no leading comma: two users give "id1,id2",
                    // and an empty or null vector gives "".
                    userIds.append(userIds.length() == 0 ? "" : ",").append(client.objectId);
                }
            }
            if (channels != null) {
                for (Object contact : channels) {
                    ContactInfo address = (ContactInfo) contact;
                    contactIds.append(contactIds.length() == 0 ? "" : ",").append(address.id);
                }
            }
            if (groups != null) {
                for (Object applianceGroup : groups) {
                    TourRecord group = (TourRecord) applianceGroup;
                    groupIds.append(groupIds.length() == 0 ? "" : ",").append(group.id);
                }
            }

            packet = new KeyValueMessage((short) 34);
            packet.put(requestId.toString(), "RequestID");
            packet.put(userIds.toString(), "Users");
            packet.put(contactIds.toString(), "Contacts");
            packet.put(groupIds.toString(), "Groups");
            packet.put(String.valueOf(reason), "Reason");
            packet.put(String.valueOf(priority), "Priority");
            // The latitude argument goes out as text, so 52.5 becomes "52.5".
            packet.put(String.valueOf(latitude), "Latitude");
            // CallID is sent only when a room is given.
            if (room != null) {
                packet.put(room.toString(), "CallID");
            }

            session.sendEvent(packet);
        }
        return (requestId);
    }

    /**
     * Common drop point: every helper that uses it does nothing while logged out.
     */
    public static void sendRequest(Message2 packet) {
        if (session != null) {
            session.sendEvent(packet);
        }
    }

    /**
     * Sends a chat message as a storage job (STORAGE_JOB_REQUEST); an attachment's content waits in the
     * job manager until the server asks for it. Returns the id, or null while not logged in.
     */
    public static UUID sendTextRequest(UUID requestId, String target, String message, String fileName, byte[] content) {
        KeyValueMessage packet;

        // Checks the link state through isConnected, not the session's loggedIn flag.
        if (!isConnected()) {
            return (null);
        }

        packet = new KeyValueMessage((short) 48);
        packet.put(requestId.toString(), "JobID");
        packet.put(target, "Target");
        packet.put(message, "Text");
        if (content != null) {
            // The content is registered under the job id before the message is sent, so a request
            // for it cannot arrive before it is there.
            synchronized (session.jobManager.lock) {
                session.jobManager.outgoing.put(requestId, content);
            }
            packet.put(fileName, "FileName");
            packet.put(String.valueOf(content.length), "Size");
        }

        session.sendEvent(packet);
        return (requestId);
    }

    public static void addClient(ActiveCall client) {
        if (session == null) {
            return;
        }

        // Goes to the session's own call manager; without a session this does nothing.
        session.callManager.addCall(client);
    }

    public static void sendNotice(byte type, String value) {
        if (session == null) {
            return;
        }
        KeyValueMessage packet;

        // Message 42 with type and text; reportBatteryStatus and notifyBattery use type 5.
        packet = new KeyValueMessage((short) 42);
        packet.put(String.valueOf(type), "Type");
        packet.put(value, "Text");
        session.sendEvent(packet);
    }

    public static void sendNoticeWithCount(byte type, String value, int count) {
        if (session == null) {
            return;
        }
        KeyValueMessage packet;

        // Same as sendNotice plus a Count entry.
        packet = new KeyValueMessage((short) 42);
        packet.put(String.valueOf(type), "Type");
        packet.put(value, "Text");
        packet.put(String.valueOf(count), "Count");
        session.sendEvent(packet);
    }

    /**
     * Counts the users matching the filter. This device never counts. The list views filter
     * themselves, so nothing is marked.
     */
    public static int filterClientsByName(String filterString) {
        int count = 0;

        if (filterString == null) {
            filterString = "";
        }

        if (dataStore == null) {
            return (0);
        }

        for (Object client : dataStore.users.values()) {
            UserStatus appliance = (UserStatus) client;
            String name = (appliance.userName == null) ? "" : appliance.userName;

            // This device is skipped by comparing its objectId with deviceUuid. For the others, a
            // non-empty filter must occur in the name, ignoring case, and a null name counts as
            // "".
            if ((deviceUuid != null && deviceUuid.equals(appliance.objectId)) || ((!filterString.equals("")) && (!name.toLowerCase().contains(filterString.toLowerCase())))) {
                continue;
            }
            count++;
        }
        return (count);
    }

    public static void sendPlainRequest(byte type, String value) {
        if (session == null) {
            return;
        }
        TextMessage packet;

        // TextMessage 11 with the type as its sub-type byte.
        packet = new TextMessage(11, type);
        packet.text = value;
        session.sendEvent(packet);
    }

    public static int filterGroupsByName(String filterString) {
        int count = 0;

        if (filterString == null) {
            filterString = "";
        }

        if (dataStore == null) {
            return (0);
        }

        for (Object group : dataStore.groups.values()) {
            TourRecord gcGroup = (TourRecord) group;
            String name = (gcGroup.label == null) ? "" : gcGroup.label;

            // hidden holds RxOnly, which the search leaves as it is; the list views filter themselves
            if (gcGroup.hidden || ((!filterString.equals("")) && (!name.toLowerCase().contains(filterString.toLowerCase())))) {
                continue;
            }
            count++;
        }
        return (count);
    }

    public static void postCallEvent(Object event) {
        callEvents.dispatchEvent(instance, event);
    }

    /**
     * Runs under the instance lock, so login, updateNetworkState and a second close wait until the
     * session is gone.
     */
    public static void closeClient() {
        synchronized (instance) {
            try {
                // disconnect
                if (session != null) {
                    // clean up the active client
                    Thread disconnectThread = new CloseClientThread("CloseActiveClient");

                    // The thread is started while its monitor is held, so it cannot notify before
                    // wait releases the monitor. wait also returns when the thread ends, because a
                    // terminating thread notifies waiters on its own monitor.
                    synchronized (disconnectThread) {
                        disconnectThread.start();
                        disconnectThread.wait();
                    }

                    // Listeners are removed only after the close finishes. A "Disconnected" string
                    // raised during the close still reaches OnEvent while session matches its
                    // source.
                    session.listener = null;
                    session.videoListener = null;
                    session.hostSystem = null;

                    session = null;
                    // Notifications are cancelled only when a session was closed.
                    NotificationHelper2.cancelAll();
                }
            } catch (Exception e) {
                // If waiting is interrupted, the listener fields and session stay set, and only
                // the sound release below follows.
                DeviceHelper.logException(e);
            }

            // Sound is released whether or not a session existed.
            SoundManager.release();
        }
    }

    public static void sendRename(UUID forUser, String name) {
        SetStatusMessage packet;

        if (session == null) {
            return;
        }
        // SetStatusMessage 65 with mode 1 gives forUser the name as its description.
        packet = new SetStatusMessage(65, (byte) 0, 1);
        packet.userId = forUser;
        packet.description = name;
        session.sendEvent(packet);
    }

    /**
     * Native; calling it with no library loaded throws UnsatisfiedLinkError, which is why the
     * static block calls it only after a load.
     */
    public static native long getArmPlatform();

    public static native long getCpuFeatures();

    /**
     * Guarded by the class monitor; non-null exactly while this class holds the lock.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Acquires only when preventCpuSleep is on and no lock is held. The lock is not reference
     * counted, so the single release in shutdown or refreshSettings frees it, however often
     * acquire was called.
     */
    public static void acquireWakeLock(Context context) {
        synchronized (BridaVelSystem.class) { // the wake lock's own guard
            if ((AppSettings.preventCpuSleep) && (wakeLock == null)) {
                PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bridaVel");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }
    }

    public static void sendLogout(UUID forUser) {
        KeyValueMessage packet;

        if (session == null) {
            return;
        }

        packet = new KeyValueMessage((short) 18);
        // The user id goes under key Logout in message 18, the same type setChannelParameters and
        // selectItem use.
        packet.put(forUser.toString(), "Logout");
        session.sendEvent(packet);
    }

    /**
     * Asks the server for the content of a stored job (an event's attachment).
     */
    public static void startDownload(UUID jobId) {
        // PacketMessage 50 with mode 5, naming the job; it is dropped without a session.
        PacketMessage request = new PacketMessage(50, (byte) 0, 5);
        request.targetId = jobId;
        sendRequest(request);
    }

    /**
     * Requests a storage job for the target and records it as an outgoing message. Returns the
     * job id, or null without a client.
     */
    public static UUID startTransfer(byte operation, UserStatus target) {
        UUID transfer;
        SessionState newMessage;
        KeyValueMessage request;

        if (session == null) {
            return (null);
        }

        transfer = UUID.randomUUID();
        request = new KeyValueMessage((short) 48);
        request.put(transfer.toString(), "ID");
        request.put(String.valueOf(operation), "Operation");
        // target and its objectId must be non-null.
        request.put(target.objectId.toString(), "DeviceID");
        session.sendEvent(request);

        // record the transfer in the message store
        newMessage = new SessionState();
        // statusCode holds the direction, flags the state and retryCount the event type.
        newMessage.statusCode = 2;
        // Direction 2 with state 1, where incoming chat messages are stored with direction 1 and
        // state 7.
        newMessage.flags = 1;
        newMessage.startTime = System.currentTimeMillis();

        newMessage.tokenId = localUserId;
        newMessage.deviceId = target.objectId;
        newMessage.uuid = transfer;
        newMessage.userName = target.userName;

        // The event type follows the operation: 0 gives 2, 1 and 3 give 10, 10 gives 3, 11 and 12
        // give 11, and any other operation gives 0. Example: operation 3 stores retryCount 10.
        switch (operation) {
            case 0:
                newMessage.retryCount = 2;
                break;
            case 1:
            case 3:
                newMessage.retryCount = 10;
                break;
            case 10:
                newMessage.retryCount = 3;
                break;
            case 11:
            case 12:
                newMessage.retryCount = 11;
                break;
            default:
                newMessage.retryCount = 0;
                break;
        }

        database.saveEvent(newMessage);

        return (transfer);
    }

    /**
     * Starts only when no timer runs and the interval setting is not 0. ReconnectTask gets the
     * code, which OnEvent passes as 1101 on disconnect and 1102 on connect; it runs first after
     * 500 ms, then every interval at a fixed rate.
     */
    public static void startDisconnectTimer(int message) {
        if ((disconnectTimer == null) && (AppSettings.reconnectNotifyInterval != 0)) {
            clearStatusNotifications();

            reconnectPending = true;
            disconnectTimer = new Timer("FleetDisconnectedTimer");
            disconnectTimer.scheduleAtFixedRate(new ReconnectTask(message), 500, AppSettings.reconnectNotifyInterval);
        }
    }

    public static void sendClientAck(UUID clientId) {
        EventRecord ack;

        // EventRecord 82 carrying the id; it is dropped without a session.
        ack = new EventRecord(82, (byte) 0);
        ack.id = clientId;
        sendRequest(ack);
    }

    // stop a ptt
    public static void stopPtt() {
        // Mirror of startVoiceTransmit with the same checks. The loudspeaker is released first,
        // then the stop (action 1) is held back 500 ms by sendPttPacket.
        if (session == null) {
            return;
        }

        ActiveCall appliance = session.callManager.currentCall;
        if (appliance == null) {
            return;
        }

        if (!appliance.connected) {
            return;
        }

        soundManager.setLoudspeakerForced(false);
        sendPttPacket(new CallRequestMessage(appliance.callId, (byte) 1));
    }

    public static void sendCancel(UUID forId) {
        PacketMessage packet;

        // PacketMessage 52 with mode 5 naming forId. It has no session check of its own, so
        // sendRequest drops it while logged out.
        packet = new PacketMessage(52, (byte) 0, 5);
        packet.targetId = forId;
        sendRequest(packet);
    }

    /**
     * Takes tabLock again, which is reentrant, so sendPttPacket can call this while it holds the
     * lock.
     */
    public static void cancelPttTimer() {
        synchronized (tabLock) {
            if (pttTimer != null) {
                BridaVelSystem.pttTimer.cancel();
                pttTimer = null;
            }
        }
    }

    public static void sendStatusRequest(byte reqType) {
        ServiceCommand packet;

        // Requires the own user id set by login rather than a session; sendRequest still drops it
        // without a session.
        if (BridaVelSystem.localUserId == null) {
            return;
        }

        packet = new ServiceCommand(17, reqType);
        sendRequest(packet);
    }

    /**
     * Releases only held locks and nulls both fields, so the next change to WiFi creates new ones.
     */
    public static void releaseWifiLocks() {
        synchronized (wifiLock) {
            if (lowPerfWifiLock != null) {
                if (lowPerfWifiLock.isHeld()) {
                    lowPerfWifiLock.release();
                }
                lowPerfWifiLock = null;
            }
            if (highPerfWifiLock != null) {
                if (highPerfWifiLock.isHeld()) {
                    highPerfWifiLock.release();
                }
                highPerfWifiLock = null;
            }
        }
    }

    /**
     * Does nothing unless a group call is active and its id is known. Sends control 1 for the
     * group call. If the own call is active, the screen may sleep again and state 3 is sent for
     * every call sharing its session id.
     */
    public static void finishCall() {
        KeyValueMessage packet;
        ActiveCall obj;

        if (groupCallActive) {
            if (activeGroupId != null) {
                // send finish packet
                packet = new KeyValueMessage((short) 36);
                packet.put(activeGroupId.toString(), "CallID");
                packet.put("1", "Control");
                sendRequest(packet);

                obj = (ActiveCall) activeCalls.get(BridaVelSystem.localUserId);
                if ((obj != null) && obj.active) {
                    DeviceHelper.setKeepScreenOn(false);

                    for (Object client : activeCalls.values()) {
                        ActiveCall channel = (ActiveCall) client;
                        if (channel.sessionId.equals(obj.sessionId)) {
                            // State 3 is odd, so each packet is held back. The next packet for
                            // another call makes setPendingPtt deliver the previous one at once.
                            sendStatusWithArgs(channel.callId, (byte) 3, 0, 0);
                        }
                    }
                }

                groupCallActive = false;
            }
        }
    }

    /**
     * Acquires only a lock that acquireWifiLocks created, so before WiFi became the active
     * network, or on mobile, it does nothing.
     */
    public static void acquireHighPerfWifi() {
        synchronized (wifiLock) {
            if (highPerfWifiLock != null) {
                if (!highPerfWifiLock.isHeld()) {
                    highPerfWifiLock.acquire();
                }
            }
        }
    }

    public static void sendDataPacket(DataMessage data) {
        sendRequest(data);
    }

    /**
     * Keeps the lock object for the next acquire, unlike releaseWifiLocks.
     */
    public static void releaseHighPerfWifi() {
        synchronized (wifiLock) {
            if (highPerfWifiLock != null) {
                if (highPerfWifiLock.isHeld()) {
                    highPerfWifiLock.release();
                }
            }
        }
    }

    /**
     * The roomId argument becomes the message's mode, not an id in its body.
     */
    public static void sendRoomCommand(ActiveCall room, int roomId) {
        CallCreateMessage packet = new CallCreateMessage(36, (byte) 0, roomId);
        packet.call = room;
        sendRequest(packet);
    }

    /**
     * The low-performance lock is acquired at once and kept. The high-performance one is only
     * created here and is acquired per call or PTT packet. Each is created once until
     * releaseWifiLocks clears it.
     */
    public static void acquireWifiLocks(Context context) {
        synchronized (wifiLock) {
            WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (lowPerfWifiLock == null) {
                lowPerfWifiLock = wMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "lowperfFleetLock");
                lowPerfWifiLock.setReferenceCounted(false);
                lowPerfWifiLock.acquire();
            }

            if (highPerfWifiLock == null) {
                highPerfWifiLock = wMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "highperfFleetLock");
                highPerfWifiLock.setReferenceCounted(false);
            }
        }
    }

    /**
     * Creates the instance when the class was initialised without one.
     */
    public static void ensureInstance() {
        if (instance == null) {
            instance = new BridaVelSystem();
        }
    }

    /**
     * Puts the settings the session just applied into effect here: the wake lock follows
     * keep-awake, and settings listeners are told.
     */
    public static void refreshSettings(Context context) {
        // Example: with preventCpuSleep off and a lock held, the acquire does nothing and the lock
        // is released; turned on with none held, one is acquired.
        acquireWakeLock(context);
        synchronized (BridaVelSystem.class) { // the wake lock's own guard
            if ((!AppSettings.preventCpuSleep) && (wakeLock != null)) {
                wakeLock.release();
                wakeLock = null;
            }
        }
        settingsChangedEvent.dispatchEvent(instance, "Settings");
    }

    /**
     * Applies the device profile currentProfileId names (SOS screen, man-down detection) on the
     * UI thread.
     */
    public static void applyProfile() {
        if ((dataStore == null) || (currentProfileId == null)) {
            return;
        }
        // Nothing happens when the store has no such profile or no main activity exists;
        // DeferredAction2 with code 3 does the work on the UI thread.
        DeviceProfile profile = (DeviceProfile) dataStore.profiles.get(currentProfileId);
        MainActivity activity = DeviceHelper.mainActivity;
        if ((profile != null) && (activity != null)) {
            activity.runOnUiThread(new DeferredAction2(profile, 3));
        }
    }

    /**
     * An outgoing call of the given type to the user, waiting for the server's answer. This device
     * owns a voice call and the user is its peer; a type-10 call is owned by the user.
     */
    public static PendingCall createPendingCall(byte type, UserStatus user) {
        // Type 10 makes the user's id the owner, and any other type makes deviceUuid the owner.
        // The session id is null while logged out, and user must be non-null.
        return (new PendingCall(UUID.randomUUID(), (session == null) ? null : session.sessionId, type,
                (type == 10) ? user.objectId : deviceUuid, ClientSession.deviceName, user.objectId, user.userName));
    }

    /**
     * Invites the call's device: the call enters the call table, where the server's answer
     * (PTT_CONTROL) finds it, and CALL_INVITE goes out.
     */
    public static void requestCall(PendingCall call) {
        if (session == null) {
            return;
        }
        // CALL_INVITE names the invited device: as peer in the voice form (mode 2), as owner in
        // the type-10 form (mode 3).
        session.callManager.calls.put(call.callId, call);
        CallCreateMessage packet = new CallCreateMessage(34, (byte) 0, (call.type == 10) ? 3 : 2);
        packet.call = call;
        session.sendEvent(packet);
    }

    /**
     * Accepts an offered call: the server is answered and the call is taken into the call table.
     */
    public static void acceptCall(PendingCall call) {
        if (session == null) {
            return;
        }
        // The answer goes out first; then the call enters the table and the manager, and the call
        // state is refreshed.
        CallCreateMessage packet = new CallCreateMessage(35, (byte) 0, 0);
        packet.call = call;
        session.sendEvent(packet);
        session.callManager.calls.put(call.callId, call);
        session.callManager.addCall(call);
        session.callManager.updateCallState(false);
    }

    /**
     * Ends the call with this id.
     */
    public static void hangUp(UUID callId) {
        if ((session == null) || (callId == null)) {
            return;
        }
        // activeCalls is the same table as session.callManager.calls, since login copied it.
        ActiveCall call = (ActiveCall) activeCalls.get(callId);
        if (call != null) {
            session.callManager.endCall(call);
        }
    }

    /**
     * Reports a guard-tour point's new state (attended, with its time) to the server.
     */
    public static void updatePoint(WelsaFenPoint point) {
        // The point's tour must be set. AttendDate goes out as epoch milliseconds and is left out
        // while unset.
        KeyValueMessage packet = new KeyValueMessage((short) 73);
        packet.put(point.tour.id.toString(), "WelsaFenID");
        packet.put(point.id.toString(), "ID");
        packet.put(String.valueOf(point.state), "State");
        if (point.attendDate != null) {
            packet.put(String.valueOf(point.attendDate.getTime()), "AttendDate");
        }
        sendRequest(packet);
    }

    public static int getCallCount() {
        return ((activeCalls == null) ? 0 : activeCalls.size());
    }

    /**
     * Leaves the group; the server drops this device from it.
     */
    public static void removeGroup(UUID groupId) {
        // Message 40 like setAudioDevice, keyed RemoveGroupID.
        KeyValueMessage packet = new KeyValueMessage((short) 40);
        packet.put(groupId.toString(), "RemoveGroupID");
        sendRequest(packet);
    }

    /**
     * Selects the tag (word list entry) the user picked; it is remembered with the account.
     */
    public static void selectItem(UUID tagId) {
        KeyValueMessage packet = new KeyValueMessage((short) 18);
        packet.put(tagId.toString(), "TagID");
        sendRequest(packet);
    }

    /**
     * Asks the server to show the video of the call.
     */
    public static void enableVideo(ActiveCall call) {
        if (session == null) {
            return;
        }
        // Control 2 with value 1 for this call.
        session.callManager.sendControlRequest(call.callId, 2, 1);
    }

    /**
     * The session is asked to reconnect at once (type 1) instead of waiting for its retry timer.
     */
    public static void sendReconnect(byte type) {
        // The type argument is not used; every call wakes the connector the same way
        // updateNetworkState does.
        if (session == null) {
            return;
        }
        Object signal = session.connector.monitor;
        synchronized (signal) {
            session.connector.signaled = Boolean.TRUE;
            signal.notifyAll();
        }
    }

    /**
     * Closes the session and forgets the login, so the next start shows the login screen.
     */
    public static void resetSession() {
        // Only the session and the user identity are cleared; deviceUuid and the copied store
        // fields keep their values.
        closeClient();
        currentUser = null;
        localUserId = null;
        ClientSession.currentUserId = null;
    }

    public static void applySubscriberFilter(boolean showAll) {
        // Stored before the listeners run, so they read the new value.
        showAllSubscribers = showAll;
        userChangedEvent.dispatchEvent(instance, Boolean.valueOf(showAll));
    }

    /**
     * While any call is active the WiFi runs in high-performance mode.
     */
    public static void onCallActivityStarted() {
        acquireHighPerfWifi();
    }

    public static void onCallActivityStopped() {
        // Releases only the high-performance lock, keeps the low-performance one, and lets the
        // screen sleep again.
        releaseHighPerfWifi();
        keepScreenOn(false);
    }

    /**
     * Media of a call started: the screen stays on while it runs.
     */
    public static void onMediaStarted() {
        keepScreenOn(true);
    }

    // The flags belong to the main screen's window: they wait for it and are set on its thread.
    private static void keepScreenOn(boolean keepOn) {
        MainActivity activity = DeviceHelper.mainActivity;
        if (activity != null) {
            activity.runOnUiThread(() -> DeviceHelper.setKeepScreenOn(keepOn));
        }
    }

    /**
     * Compared with "Connected".equals, so a null state counts as not connected; without a session
     * the result is false.
     */
    public static Boolean isConnected() {
        if (session == null) {
            return (false);
        }

        return ("Connected".equals(session.connector.state)); // the client's link to the server, up before the login answer
    }

    /**
     * Example: after a back press the flag is set, so one push is skipped and the flag cleared;
     * the next push records again.
     */
    public static void pushTabHistory(String oldTabTag) {
        if (skipTabHistoryPush) {
            skipTabHistoryPush = false;
        } else {
            tabHistory.push(oldTabTag);
        }
    }

    public void postDeviceEvent(DeviceEvent event) {
        deviceEvents.dispatchEvent(BridaVelSystem.instance, event);
    }

    public static void onGroupList(CallRequestMessage event) {
        groupListEvents.dispatchEvent(BridaVelSystem.instance, event);
    }

    /**
     * Only this device's own location (id null) is sent, and only when it names no origin and the
     * session is logged in. It is stored locally while offline. Listeners get every location event.
     */
    public void onLocation(LocationEvent locationEvent) {
        Location location;
        LocationMessage packet;
        ClientSession client;

        client = session;

        // if we don't have a client we can't do anything
        if (client == null) {
            return;
        }

        location = locationEvent.location;

        // this is our updated location
        if (locationEvent.subscriberId == null) {
            packet = new LocationMessage(28, (byte) 0);
            packet.id = deviceUuid;
            packet.location = location;

            // A location that names an origin is not sent while logged in. While logged out it is
            // stored like any other and goes out in the next batch.
            if (locationEvent.name == null && client.loggedIn) {
                client.sendEvent(packet);
            }

            // if we're not connected then we must store it
            if (!(client.loggedIn)) {
                storedLocations.add(location);
            }
        }

        locationEvents.dispatchEvent(BridaVelSystem.instance, locationEvent);
    }

    public void postMessageEvent(UUID user, String message, UUID id, ConferenceCall client, byte state) {
        notificationDispatcher.dispatchEvent(BridaVelSystem.instance, new CallEvent2(user, message, id, client, state));
    }

    /**
     * Subscriber listeners are told first. Then a start shown as type 1 or 2 plays tones, and a
     * stop silences sounds.
     */
    public void postCallState(byte state, UUID id, byte displayType) {
        SubscriberStatus status = new SubscriberStatus();
        status.subscriberId = id;
        status.state = displayType;
        subscriberDispatcher.dispatchEvent(instance, status);
        switch (state) {
            case 0:
            case 2:
            case 4:
            case 6: {
                if ((displayType == 1) || (displayType == 2))  {

                    // play a sound
                    if (AppSettings.busyTone) {
                        SoundManager.playNotification(6);
                    }
                    // Outside the "hold" style the tone plays again after a 300 ms sleep on the
                    // calling thread, even with busyTone off, so it plays twice with busy tones on
                    // and once with them off.
                    if (!AppSettings.pttStyle.equals("hold")) {
                        try {
                            // An interrupt only cuts the pause short.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                        SoundManager.playNotification(6);
                    }
                }

                break;
            }
            case 1:
            case 3:
            case 5:
            case 7: {
                SoundManager.stopSounds();
                break;
            }
        }
    }

    public void postRoomEvent(ConferenceCall event) {
        roomEvents.dispatchEvent(BridaVelSystem.instance, event);
    }

    public void postClientSelected(ActiveCall client) {
        // The high-performance lock is taken before the listeners react.
        acquireHighPerfWifi();

        clientSelectEvents.dispatchEvent(instance, client);
    }

    public void postClientStatus(ActiveCall client, byte state, Object value) {
        // State 0 means not connected and any other value connected; the value argument is not
        // used.
        client.connected = (state != 0);
        clientStatusEvents.dispatchEvent(instance, client);
    }

    public void postClientAdded(ActiveCall client) {
        callAddedDispatcher.dispatchEvent(instance, new CallAddedEvent(client));
    }

    public void postClientUpdated(ActiveCall client) {
        clientUpdateEvents.dispatchEvent(instance, client);
    }

    public void postTransfer(UUID transfer) {
        transferEvents.dispatchEvent(instance, transfer);
    }

    public void postTransferStatus(UUID transfer, byte state) {
        // Stored before the listeners run, so they read the new state from the database.
        if (database != null) {
            database.setEstate(transfer, state);
        }
        transferStatusEvents.dispatchEvent(instance, transfer);
    }

    /**
     * Event 10/0 and event 12/0 restore the device channels. channelsRestored is set only when
     * channelCount is above 0, so with a count of 0 they are restored again each time.
     */
    public void handleServerEvent(Object source, Object data, short operationId, byte notificationType) {
        switch (operationId) {
            case 10:
                switch (notificationType) {
                    case 0: {
                        // clear a temporary group
                        if ((!AppSettings.channelsRestored) && (AppSettings.hasDeviceChannels())) {
                            AppSettings.restoreChannels();
                            AppSettings.saveChannels(false);
                            if (AppSettings.channelCount > 0) {
                                AppSettings.channelsRestored = true;
                            }
                        }
                        break;
                    }
                    case 1:
                    case 3: {
                        // For types 1 and 3 the source must be a UserStatus. Its avatar hash is
                        // requested (20) only outside kiosk mode, when it is non-empty and not yet
                        // cached.
                        UserStatus user = (UserStatus) source;
                        String hash = user.avatarHash;

                        // Requested only outside kiosk mode, for a non-empty hash the image cache
                        // does not hold.
                        if ( (!DeviceHelper.isStRoipDevice()) && (!hash.isEmpty()) && (!ImageCache.cache.contains(hash))) {
                            KeyValueMessage setConfigPacket = new KeyValueMessage((short) 20);
                            setConfigPacket.put(hash, "Hash");

                            if (session != null) {
                                session.sendEvent(setConfigPacket);
                            }
                        }
                        break;
                    }
                }
                break;
            case 12:
                if ((notificationType == 0)) {
                    // A stored default group id is parsed only when the flag is set and no default
                    // group exists. An unparsable id is ignored, and then no group is selected.
                    if (AppSettings.defaultGroupSelected && !AppSettings.hasDefaultGroup()) {
                        try {
                            AppSettings.defaultGroup =  UUID.fromString( AppSettings.defaultGroupId );
                        } catch (Exception ex) {
                        }
                    }

                    // clear a temporary group
                    if ((!AppSettings.channelsRestored) && (AppSettings.hasDeviceChannels())) {
                        AppSettings.restoreChannels();
                        AppSettings.saveChannels(false);
                        if (AppSettings.channelCount > 0) {
                            AppSettings.channelsRestored = true;
                        }
                    }

                    // Selecting again sends CallRecord 40 and writes the default group back.
                    if (AppSettings.hasDefaultGroup()) {
                        selectGroup(AppSettings.defaultGroup);
                    }
                }
                break;
        }
        // Every server event reaches stateDispatcher, including ids not handled above.
        DeviceEvent notice = new DeviceEvent();
        notice.subject = source;
        notice.data = data;
        notice.code = operationId;
        notice.action = notificationType;
        stateDispatcher.dispatchEvent(BridaVelSystem.instance, notice);
    }
}
