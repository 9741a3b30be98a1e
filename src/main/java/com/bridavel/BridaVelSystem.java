package com.bridavel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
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

import com.bridavel.Tools.AppState;
import com.bridavel.Tools.Formats;
import com.bridavel.Tools.TextUtil;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.client.audiovideo.VideoManager;
import com.bridavel.client.audiovideo.VideoPacketListener;
import com.bridavel.codecs.Codec;
import com.bridavel.core.AccountCache;
import com.bridavel.core.Address;
import com.bridavel.core.CallRequest;
import com.bridavel.core.CallSession;
import com.bridavel.core.ClientEventListener;
import com.bridavel.core.ConnectionListener;
import com.bridavel.core.ConnectionState;
import com.bridavel.core.Contact;
import com.bridavel.core.DataBlock;
import com.bridavel.core.DataStore;
import com.bridavel.core.BridaVel;
import com.bridavel.core.Group;
import com.bridavel.core.Member;
import com.bridavel.core.Room;
import com.bridavel.core.VoiceTransmit;
import com.bridavel.core.channels.Channel;
import com.bridavel.core.channels.ChannelStore;
import com.bridavel.core.channels.ClientChannel;
import com.bridavel.core.channels.Transfer;
import com.bridavel.core.location.LocationTracker;
import com.bridavel.core.packets.AckPacket;
import com.bridavel.core.packets.CallRequestPacket;
import com.bridavel.core.packets.ChannelAddedPacket;
import com.bridavel.core.packets.ChannelRemovedPacket;
import com.bridavel.core.packets.ClientAckPacket;
import com.bridavel.core.packets.ConfigPacket;
import com.bridavel.core.packets.CountedNoticePacket;
import com.bridavel.core.packets.DataEventPacket;
import com.bridavel.core.packets.DataPacket;
import com.bridavel.core.packets.DevicePacket;
import com.bridavel.core.packets.FinishCallPacket;
import com.bridavel.core.packets.GroupListPacket;
import com.bridavel.core.packets.LocationBatchPacket;
import com.bridavel.core.packets.LocationPacket;
import com.bridavel.core.packets.LogoutPacket;
import com.bridavel.core.packets.NoticePacket;
import com.bridavel.core.packets.NoticeRequestPacket;
import com.bridavel.core.packets.Packet;
import com.bridavel.core.packets.PacketFactory;
import com.bridavel.core.packets.PlainRequestPacket;
import com.bridavel.core.packets.PttPacket;
import com.bridavel.core.packets.RenamePacket;
import com.bridavel.core.packets.RequestPacket;
import com.bridavel.core.packets.ResponsePacket;
import com.bridavel.core.packets.RoomCommandPacket;
import com.bridavel.core.packets.RoomInfoRequestPacket;
import com.bridavel.core.packets.RoomPacket;
import com.bridavel.core.packets.SelectGroupPacket;
import com.bridavel.core.packets.StatusBroadcast;
import com.bridavel.core.packets.StatusRequestPacket;
import com.bridavel.core.packets.TextMessagePacket;
import com.bridavel.core.packets.TextRequestPacket;
import com.bridavel.core.packets.VoiceEventPacket;
import com.bridavel.events.AlertEvent;
import com.bridavel.events.AudioEvent;
import com.bridavel.events.CallEvent;
import com.bridavel.events.CallStateEvent;
import com.bridavel.events.ClientAddedEvent;
import com.bridavel.events.ClientSelectedEvent;
import com.bridavel.events.ClientStatusEvent;
import com.bridavel.events.ClientUpdatedEvent;
import com.bridavel.events.DeviceEvent;
import com.bridavel.events.DispatchEvent;
import com.bridavel.events.EventHandler;
import com.bridavel.events.EventListener;
import com.bridavel.events.GroupListEvent;
import com.bridavel.events.LocationEvent;
import com.bridavel.events.LoginEvent;
import com.bridavel.events.MapEvent;
import com.bridavel.events.MessageEvent;
import com.bridavel.events.PresenceEvent;
import com.bridavel.events.RoomEvent;
import com.bridavel.events.StatusEvent;
import com.bridavel.events.TransferEvent;
import com.bridavel.events.TransferStatusEvent;
import com.bridavel.events.VideoEvent;
import com.bridavel.media.VideoFrame;
import com.bridavel.platform.util.system.SystemProps;
import com.bridavel.settings.AppSettings;
import com.bridavel.settings.SettingsCache;
import com.bridavel.thirdparty.AnalyticsTracker;
import com.bridavel.thirdparty.ThirdPartyServices;
import com.bridavel.video.SDLView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Static hub around the single active BridaVel, its stores and one EventHandler per event kind.
 * The one instance is the listener for the client, and its monitor serialises client creation and
 * teardown, network state and the wake lock.
 */
public class BridaVelSystem implements ClientEventListener, VideoPacketListener, ConnectionListener, EventListener {

    public static Display display;

    public static UUID currentUserId;
    public static UUID activeGroupId;

    /**
     * Set together in login from the one active client. Volatile so other threads see the newest
     * reference without taking the instance lock.
     */
    public static volatile DataStore clientData;
    public static volatile ChannelStore clientStore;
    public static volatile ConcurrentHashMap activeChannels;
    public static volatile BridaVel activeClient;
    public static StatusBroadcast statusBroadcast;

    // event handlers
    public static EventHandler loginEvents = new EventHandler();
    public static EventHandler dispatchEvents = new EventHandler();
    public static EventHandler clientAddedEvents = new EventHandler();
    public static EventHandler transferEvents = new EventHandler();
    public static EventHandler transferStatusEvents = new EventHandler();
    public static EventHandler clientStatusEvents = new EventHandler();
    public static EventHandler clientSelectEvents = new EventHandler();
    public static EventHandler clientUpdateEvents = new EventHandler();
    public static EventHandler callStateEvents = new EventHandler();
    public static EventHandler messageEvents = new EventHandler();
    public static EventHandler locationEvents = new EventHandler();
    public static EventHandler groupEvents = new EventHandler();
    public static EventHandler stringEvents = new EventHandler();
    public static EventHandler responseEvents = new EventHandler();
    public static EventHandler requestEvents = new EventHandler();
    public static EventHandler dataEvents = new EventHandler();
    public static EventHandler voiceEvents = new EventHandler();
    public static EventHandler mapEvents = new EventHandler();
    public static EventHandler videoEvents = new EventHandler();
    public static EventHandler audioEvents = new EventHandler();
    public static EventHandler callEvents = new EventHandler();
    public static EventHandler presenceEvents = new EventHandler();
    public static EventHandler statusEvents = new EventHandler();
    public static EventHandler alertEvents = new EventHandler();
    public static EventHandler deviceEvents = new EventHandler();
    public static EventHandler groupListEvents = new EventHandler();
    public static EventHandler roomEvents = new EventHandler();

    public static Object connectionLock = new Object();

    public static boolean groupCallActive = false;
    public static BridaVelService service = null;
    static boolean serviceBound = false;

    private static PacketFactory messageFactory = new PacketFactory();
    /**
     * Guards both WiFi locks.
     */
    static volatile Object wifiLock = new Object();

    static private Timer systemTimer; // repeating 10 second timer
    private static Timer disconnectTimer;

    public static Account currentAccount = null;
    /**
     * 0 none, 1 WiFi, 2 mobile. Changed only in updateNetworkState.
     */
    public static int networkType = 0;
    // client related stuff
    public static Vector selectedContacts = new Vector();
    public static ConcurrentHashMap contactMap = new ConcurrentHashMap();
    private static Stack tabHistory = new Stack();
    /**
     * Makes pushTabHistory skip exactly one push, the one caused by handleBackPress switching
     * tabs.
     */
    private static boolean skipTabHistoryPush = false;

    // our main message store
    public static MessageStore messageStore = null;

    /**
     * Guards the PTT delay state, not tabs: pendingPtt, pendingAck and pttTimer.
     */
    static Object tabLock = new Object();

    public static MediaSession mediaSession = null;


    private static int lastKeyCode;
    public static boolean mediaKeyHeld;

    private static Activity currentActivity;
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;
    private static IntentFilter batteryFilter;
    private static Intent batteryIntent;
    /**
     * 0 means no report has been sent yet, so the first report is never throttled.
     */
    private static long lastBatteryReportTime;


    private static ServiceConnection serviceConnection;

    static Context appContext;
    private static volatile WifiManager.WifiLock lowPerfWifiLock;
    private static volatile WifiManager.WifiLock highPerfWifiLock;
    static boolean reconnectPending;
    private static Timer pttTimer;
    static PttPacket pendingPtt;
    private static AckPacket pendingAck;

    private static BridaVelSystem instance;
    public static SoundManager soundManager;
    public static PushManager pushManager;
    public static VideoManager videoManager;
    public static AnalyticsTracker analyticsTracker;

    /**
     * Computed once in login and then reused for every later client.
     */
    public static UUID deviceUuid = null;

    static {
        // Runs once, on first use of the class. Native libraries load before any native call,
        // VideoManager.NativeInitialize or Packet.initialize.
        FleetLog.info("BridaVelSystem", String.format("Initializing device %s ...", getDeviceName()));

        // getArmPlatform is native, so it is called only after this load.
        System.loadLibrary("boot");
        FleetLog.info("BridaVelSystem", String.format("running on arm (%d) bit", getArmPlatform()));
        System.loadLibrary("SDL");

        // Bit 0x4 of the native feature mask selects the NEON builds. Both sets load three
        // libraries in the same order.
        if ((getCpuFeatures() & 0x4) == 0x4) { // NEON support
            FleetLog.info("BridaVelSystem", "loading Neon libraries ...");
            System.loadLibrary("webrtcneon");
            System.loadLibrary("ffmpegneon");
            System.loadLibrary("fleetneon");
        } else {
            FleetLog.info("BridaVelSystem", "loading  general libraries ...");
            System.loadLibrary("webrtc");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("fleet");
        }

        // Must exist before anything synchronizes on it; a null instance would throw there.
        instance = new BridaVelSystem();

        // initialize the sound manager
        soundManager = new SoundManager();
        VideoManager.NativeInitialize();

        FleetLog.info("BridaVelSystem", "initializing message system ...");
        Packet.initialize();

        serviceConnection = new FleetServiceConnection();
    }

    /**
     * Maps the active network to 0 (none or another type), 1 (WiFi) or 2 (mobile). Returns without
     * effect until attachActivity has set appContext.
     */
    public static void updateNetworkState() {
        int newType = 0;

        synchronized (instance) {
            if (appContext == null) {
                return;
            }

            ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    newType = 1;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    newType = 2;
                }
            }

            // Work happens only on a change, so the client hears onNetworkChanged once per
            // transition. Going from WiFi to mobile keeps the WiFi locks; only the "not connected"
            // state releases them.
            if (newType != networkType) {
                switch (newType) {
                    case 0: { // not connected
                        FleetLog.info("BridaVelSystem", "Network state changed - not connected");
                        releaseWifiLocks();
                        break;
                    }
                    case 1: { // WiFi
                        FleetLog.info("BridaVelSystem", "Network state changed - WiFi");
                        acquireWifiLocks(appContext);
                        break;
                    }
                    case 2: { // Mobile
                        FleetLog.info("BridaVelSystem", "Network state changed - Mobile");
                        break;
                    }
                }

                // Updated before the client is notified, so it already reads the new type.
                networkType = newType;
                if (activeClient != null) {
                    activeClient.onNetworkChanged();
                }
            }
        }
    }

    /**
     * While the play key is held, every up event is dropped. Only the first event of a key code is
     * posted; later events with the same code, down or up, are dropped until a different key
     * arrives, because lastKeyCode is never cleared.
     */
    public static void handleKeyEvent(KeyEvent event, boolean down) {
        int code = event.getKeyCode();

        // if the mediakey is held down then ignore up events
        if (mediaKeyHeld && !down) {
            return;
        }

        // The held flag is set before the repeat check, so it is set even when this event is then
        // dropped.
        if ((down) && (code == KeyEvent.KEYCODE_MEDIA_PLAY)) { // 126
            mediaKeyHeld = true;
        }

        if ((down) && (code == KeyEvent.KEYCODE_MEDIA_STOP)) { // 86
            mediaKeyHeld = false;
            SoundManager.playTone(6);
        }

        // ignore key repeats
        if (code == lastKeyCode) {
            return;
        }

        lastKeyCode = code;

        Activity activity = AppState.mainActivity;
        if (activity != null) {
            final MainActivity mainActivity = (MainActivity) activity;
            // Without a main activity the key has no effect, but it still counts as the last key.
            mainActivity.uiHandler.post(new KeyEventRunnable(mainActivity, event));
        }
    }

    /**
     * Acts only when the active channel's callState is 1. The start packet (type 0) goes out at
     * once, and the voice transmit is set after it.
     */
    public static void startVoiceTransmit(String callCode, int codec, int frameCount) {
        if (activeClient == null) {
            return;
        }

        Channel receiver = activeClient.channels.activeChannel;
        if (receiver == null) {
            return;
        }

        // Any other call state, or no client or channel, makes this a no-op.
        if (receiver.callState != 1) {
            return;
        }

        sendPttPacket(new PttPacket(messageFactory, receiver.targetId, (byte) 0));
        SoundManager.voiceTransmit = new VoiceTransmit(Codec.DEFAULT, callCode, codec, frameCount);
    }

    /**
     * Odd PTT types (1, 3, 5, 7) are held back for 500 ms in pendingPtt. Even types (0, 2, 4, 6)
     * go out at once, after first flushing any held packet, so a stop always leaves before the
     * start that follows it.
     */
    private static void sendPttPacket(PttPacket ptt) {
        acquireHighPerfWifi();

        // tabLock guards pendingPtt, pendingAck and pttTimer together. setPendingAck and
        // cancelPttTimer take the same lock.
        synchronized (tabLock) {
            // Cancelling first keeps at most one delay timer alive. The held packet itself stays
            // in pendingPtt until setPendingPtt flushes or replaces it.
            cancelPttTimer();

            switch (ptt.type) {
                case 0:
                case 2:
                case 4:
                case 6: {
                    // an acknowledged stop for the same target that is still pending is dropped
                    if (pendingPtt != null) {
                        // An even-type packet for the held packet's target, while pendingAck for
                        // that target has status 0, cancels both packets. Nothing is sent. For
                        // example, a stop held at 0 ms followed by a start at 200 ms for the same
                        // target leaves the channel as it was.
                        if ((ptt.targetId.equals(pendingPtt.targetId))) {
                            if ((pendingAck != null) && (ptt.targetId.equals(pendingAck.targetId))) {
                            if (pendingAck.status == 0) {
                                // The timer was cancelled just above, so this held packet is never
                                // delivered.
                                pendingPtt = null;
                                return;
                            }
                        }
                        }
                    }
                }
            }

            switch (ptt.type) {
                case 1:
                case 3:
                case 5:
                case 7: {
                    // delay the packet by a short gap
                    setPendingPtt(ptt);
                    // Each held packet gets its own timer thread, and the previous one was
                    // cancelled above.
                    pttTimer = new Timer("FleetPttTimer");
                    pttTimer.schedule(new PttTimerTask(), 500L);

                    // play a tone
                    SoundManager.playTone(70);
                    break;
                }
                // setPendingPtt(null) delivers any held odd-type packet before this one, which
                // keeps wire order.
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
     * For odd types the target channel is marked seen and the store notified before sending. The
     * packet is sent even when the store or channel is missing.
     */
    static void deliverPacket(PttPacket ptt) {
        ChannelStore store = clientStore;
        if (store != null) {
            // find the transmit channel
            Channel client = (ClientChannel) store.channels.get(ptt.targetId);
            if (client != null) {
                // update the channel when sending a ptt stop
                switch (ptt.type) {
                    case 1:
                    case 3:
                    case 5:
                    case 7: {
                        client.unseen = false;
                        store.notifyChanged();
                        break;
                    }
                }
            }
        }

        sendPacket(ptt);
    }

    /**
     * Timers and the alarm stop first so no task runs during teardown. The client is closed before
     * the WiFi locks go, and the service is unbound before it is stopped.
     */
    public static void shutdown() {
        cancelPttTimer();

        if (systemTimer != null) {
            systemTimer.cancel();
            systemTimer = null;
        }

        if (alarmManager != null) {
            if (alarmIntent != null) {
                alarmManager.cancel(alarmIntent);
            }
        }

        closeClient();
        releaseWifiLocks();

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

        synchronized (instance) {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }

        // After closeClient, which itself resets the sound manager.
        soundManager.release();

        if (AppState.isThirdPartyEnabled()) {
            ThirdPartyServices.shutdown();
        }
    }

    private static BridaVel createClient(Context context, ConnectionInfo connInfo) {
        BridaVel newClient;

        try {
            newClient = new BridaVel(context, deviceUuid, connInfo, SoundManager.audioInput, SoundManager.player);
        } catch (Exception ex) {
            newClient = null;
            FleetLog.error("BridaVelSystem", "failed to create bridaVel: " + (ex.getMessage() == null ? "NullException" : ex.getMessage()));
        }

        return (newClient);
    }

    /**
     * The system timer is created once: first run after 1 s, then every 10 s.
     */
    public static void attachActivity(Activity activity) {
        Context context;

        if (systemTimer == null) {
            systemTimer = new Timer("FleetSystemTimer");
            systemTimer.scheduleAtFixedRate(new SystemTimerTask(), 1000, 10000);
        }

        currentActivity = activity;
        appContext = AppState.context;
        context = appContext;
        soundManager.init(context);

        try {

            if ((service == null) || (serviceBound == false)) {
                Intent intent = new Intent(context, BridaVelService.class);
                context.startService(intent);
                // Started as well as bound, so the service keeps running after unbindService until
                // shutdown calls stopSelf.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }

        } catch (Exception e) {
            FleetLog.error("BridaVelSystem", e.getMessage() == null ? "NullException" : e.getMessage());
        }

        // make sure we have the current network state
        updateNetworkState();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        // Raises the priority of the calling thread only.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // setup the repeating alarm
        if (alarmIntent == null) {
            Intent intent = new Intent(appContext, AlarmReceiver.class);
            alarmIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            // Inexact wake-up alarm every 180000 ms (3 min), first due now. Created once per
            // process because alarmIntent is kept.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    180000, alarmIntent);
        }

        if (pushManager == null) {
            pushManager = new PushManager();
        }
        if (videoManager == null) {
            videoManager = new VideoManager(soundManager);
        }
        FleetLog.info("BridaVelSystem", String.format("New Activity (%s)", activity.getClass().getSimpleName()));
    }

    /**
     * Returns false only for an unknown account id. Every later failure is logged and still
     * returns true.
     */
    public static boolean login(int id, Context context, Object eventHandle) {
        AccountStore appAccounts;
        File loginFile;

        appAccounts = new AccountStore(context);
        appAccounts.load();

        currentAccount = appAccounts.get(id);

        if (currentAccount == null) {
            return (false);
        }

        BridaVel.userName = currentAccount.getUserName().trim();

        String tmp = currentAccount.getPassword();
        // A null password becomes an empty string.
        BridaVel.password = (tmp == null ? "" : tmp);
        BridaVel.serverAddress = currentAccount.getServer();
        // Without a stored uuid, accountId keeps its previous value. In kiosk mode loginToken
        // likewise keeps its previous value.
        String sTmp = currentAccount.getUuid();
        if (sTmp != null) {
            BridaVel.accountId = UUID.fromString(sTmp);
        }
        if (!AppState.isKioskMode()) {
            loginFile = AppState.getLoginFile(id);
            BridaVel.loginToken = (loginFile.exists() ? (String) AccountCache.store.read(loginFile) : "");
        }

        if (eventHandle != null) {
            loginEvents.addListener(eventHandle);
        }

        AppState.logEvent("wf.connecting");

        // The device UUID is computed once per process, on the first login. The inputs are
        // appended in a fixed order and null or empty ones are skipped, so reordering them or
        // adding one changes the id of every device.
        if (deviceUuid == null) {
            LocationTracker.callbacks.register(BridaVelSystem.instance);

            TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);

            // getDeviceId is only called below Android Q; from Q on this input is null.
            String deviceId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)?telephonyManager.getDeviceId():null;
            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This one fixed value is treated as absent and adds nothing to the hash.
            if ("9774d56d682e549c".equals(androidId)) {
                androidId = null;
            }
            String btMacAddress = SystemProps.get("ril.bt_macaddr");
            String wiFiMacAddress = SystemProps.get("ril.wifi_macaddr");
            String imei = SystemProps.get("ril.IMEI");
            String serialNumber = SystemProps.get("ril.serialnumber");
            String serialNo = SystemProps.get("ro.serialno");
            String buildSerialNo = Build.SERIAL;

            // build the device id from the available hardware identifiers
            String hashString = "";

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
                    MessageDigest m = MessageDigest.getInstance("MD5");
                    byte[] msg_bytes = m.digest(hashString.getBytes());
                    String md5hash = TextUtil.toHex(msg_bytes);
                    // The MD5 hex string is cut into 8-4-4-4-rest groups so UUID.fromString can
                    // parse it. For example, 0123456789abcdef0123456789abcdef becomes
                    // 01234567-89ab-cdef-0123-456789abcdef.
                    hashString = md5hash.substring(0, 8) + "-" + md5hash.substring(8, 12) + "-" + md5hash.substring(12, 16) + "-" + md5hash.substring(16, 20) + "-" + md5hash.substring(20);
                } catch (NoSuchAlgorithmException ex) {
                    hashString = null;
                }
            }

            // Used when no identifier was found or MD5 is unavailable: the id is read from a file,
            // or created and stored there.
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

                if (hashString == null) {
                    // On a read failure a random id is generated. If writing it fails, the partial
                    // file is deleted, and the random id is still used for this run.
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

            // Text not in UUID form makes UUID.fromString throw IllegalArgumentException, which
            // propagates out of login.
            deviceUuid = UUID.fromString(hashString);
        }

        synchronized (instance) {
            if (messageStore == null) {
                messageStore = new MessageStore(appContext);
            }

            try {
                soundManager.prepare(appContext);

                // If a client already exists, the credentials set above are not used to reconnect
                // here.
                if (activeClient == null) {
                    // look at our settings and create a our connection info
                    ConnectionInfo connInfo = new ConnectionInfo(instance);

                    String sTemp = BridaVel.serverAddress;
                    // A value with exactly one colon is split into host and port, so "host:8443"
                    // gives port 8443. Any other value is taken whole as the host. A non-numeric
                    // port throws and is caught below, leaving no client.
                    if (!sTemp.isEmpty()) {
                        // the server may be given as "<host>:<port>" or just a host
                        connInfo.host = sTemp;
                        String[] splits = sTemp.split(":");
                        if (splits.length == 2) {
                            connInfo.host = splits[0];
                            connInfo.port = Integer.parseInt(splits[1]);
                        }
                    }
                    activeClient = createClient(appContext, connInfo);

                    clientData = activeClient.data;
                    clientStore = activeClient.channels;
                    activeChannels = clientStore.channels;

                    clientData.registerAccount(AccountCache.lastAccountId);

                    // if we are not already connected, try it
                    if (activeClient != null) {
                        activeClient.setEventListener(instance);
                        activeClient.setClientListener(instance);
                        activeClient.setConnectionListener(instance);

                        // Listeners are registered before run so early events are not lost.
                        activeClient.run();
                    }
                }
            } catch (Exception e) {
                FleetLog.error("BridaVelSystem", "failed to Open BridaVelSystem: " + (e.getMessage() == null ? "NullException" : e.getMessage()));
                AppState.logException(e);
            }
        }
        return (true);
    }

    /**
     * The sound manager is attached before listeners hear of the login. On success the last known
     * location is sent at once and tracking resumes.
     */
    public void onLoginResult(Boolean success, String message) {
        BridaVel activeClient = BridaVelSystem.activeClient;

        if ((success == true) && (activeClient != null)) {
            soundManager.attach(activeClient);
        }

        loginEvents.fire(instance, new LoginEvent(success, message));

        if (success == true) {
            AppState.logEvent("wf.loggedin");

            Location location;
            LocationTracker clientLocation;
            LocationPacket locationUpdatePacket;

            location = LocationTracker.getLastLocation();
            if (location != null) {
                locationUpdatePacket = new LocationPacket(messageFactory, location);
                BridaVelSystem.activeClient.send(locationUpdatePacket);
            }

            clientLocation = activeClient.locationTracker;
            if (clientLocation != null) {
                clientLocation.resume();
            }

            if (messageStore != null) {
                messageStore.onLoggedIn();
            }
        }
    }

    /**
     * Dispatches on runtime type. The first matching branch wins and types not listed are dropped.
     * Every string is forwarded to stringEvents, whatever its source.
     */
    @Override
    public void OnEvent(Object source, Object data) {

        if (data instanceof String) {
            String sData = (String) data;

            if (activeClient != null) {
                if (source.equals(activeClient)) {
                    // now we check for a message from the client object we're interested in
                    if (sData.equals("Connected")) {
                        soundManager.setTransmitting(false);
                        if (SoundManager.player != null) {
                            SoundManager.player.stop();
                        }

                        Notifications.show(1, "", appContext.getString(R.string.connected), null);

                        // and the battery status
                        reportBatteryStatus();
                        AppState.logEvent("wf.connected");
                        LocationTracker clientLocation = activeClient.locationTracker;
                        if (clientLocation != null) {
                            clientLocation.refresh();
                        }

                        if (AppState.isBackgroundMode() || AppState.isLockScreenMode()) {
                            Notifications.clearStatus();

                            // startDisconnectTimer does nothing while a timer field is set, so the
                            // old timer must be cancelled and cleared first.
                            if (disconnectTimer != null) {
                                disconnectTimer.cancel();
                                disconnectTimer = null;
                            }

                            startDisconnectTimer(1102);
                        }

                        // send the channel settings from our app settings
                        if ((AppSettings.sendChannelConfig) && AppSettings.rxChannelCount != -1 && AppSettings.connectionType != -1) {
                            // Sent only when enabled and both values are set (-1 means unset).
                            // Connection type 2 maps to TCP.
                            sendSettings(AppSettings.rxChannelCount, (AppSettings.connectionType == 2));
                        }
                    } else if (sData.equals("Disconnected")) {
                        AppState.logEvent("wf.disconnected");
                        if (AppState.isBackgroundMode() || AppState.isLockScreenMode()) {
                            Notifications.clearStatus();

                            if (disconnectTimer != null) {
                                disconnectTimer.cancel();
                                disconnectTimer = null;
                            }

                            startDisconnectTimer(1101);
                        }
                        // show some notifications
                        Activity activity = Notifications.getCurrentActivity();
                        if (activity instanceof MainActivity) {
                            Notifications.show(2, "", appContext.getString(R.string.disconnected), null);

                            // play the disconnected sound effect
                            if (!activeClient.userDisconnected) {
                                // No sound when the user disconnected on purpose.
                                SoundManager.playSound(8);
                            }
                        } else {
                            Notifications.show(3, "", appContext.getString(R.string.notify_login), null);
                        }

                        LocationTracker clientLocation = activeClient.locationTracker;
                        if (clientLocation != null) {
                            clientLocation.refresh();
                        }

                        // Tracking is paused while offline and resumed in onLoginResult.
                        clientLocation = activeClient.locationTracker;
                        if (clientLocation != null) {
                            clientLocation.pause();
                        }

                        // if we have a repeating voice transmit, stop it
                        soundManager.setTransmitting(false);
                        if (SoundManager.player != null) {
                            SoundManager.player.stop();
                        }

                        // Sound and cached settings start fresh on the next connect.
                        soundManager.reset();
                        SettingsCache.clear();
                    }
                }
            }
            stringEvents.fire(source, sData);
        } else if (data instanceof LocationEvent) {
            handleLocation((LocationEvent) data);
        } else if (data instanceof VideoEvent) {
            videoEvents.fire(instance, (VideoEvent) data);
        } else if (data instanceof AudioEvent) {
            audioEvents.fire(instance, (AudioEvent) data);
        } else if (data instanceof ResponsePacket) {
            responseEvents.fire(instance, (ResponsePacket) data);
        } else if (data instanceof RequestPacket) {
            requestEvents.fire(instance, (RequestPacket) data);
        } else if (data instanceof DataEventPacket) {
            dataEvents.fire(instance, (DataEventPacket) data);
        } else if (data instanceof VoiceEventPacket) {
            voiceEvents.fire(instance, (VoiceEventPacket) data);
        } else if (data instanceof PresenceEvent) {
            presenceEvents.fire(instance, (PresenceEvent) data);
        } else if (data instanceof StatusEvent) {
            statusEvents.fire(instance, (StatusEvent) data);
        } else if (data instanceof AlertEvent) {
            alertEvents.fire(instance, (AlertEvent) data);
        }
    }

    /**
     * On non-compact layouts, the first visible panel in the order details, contacts, map, events
     * is closed and the press ends there.
     */
    public static void handleBackPress() {
        String currentTab;

        if (!AppState.isCompactLayout()) {
            if ((MainActivity.detailsPanel != null) && (MainActivity.detailsPanel.getVisibility() == View.VISIBLE)) {
                MainActivity.detailsPanel.hidePanel();
                return;
            } else if ((MainActivity.contactsPanel != null) && (MainActivity.contactsPanel.getVisibility() == View.VISIBLE)) {
                MainActivity.contactsPanel.closePanel();
                return;
            } else if ((MainActivity.mapPanel != null) && (MainActivity.mapPanel.getVisibility() == View.VISIBLE)) {
                MainActivity.mapPanel.dismissPanel();
                return;
            } else if ((MainActivity.eventsPanel != null) && (MainActivity.eventsPanel.getVisibility() == View.VISIBLE)) {
                MainActivity.eventsPanel.closePanel();
                return;
            }
        }

        // Drops the newest history entry and switches to the one below it, or to contacts when
        // none remains. With empty history nothing happens.
        if (tabHistory.size() > 0) {
            // Keeps the tab change made below from being pushed back onto the history.
            skipTabHistoryPush = true;
            tabHistory.pop();

            // try and pop off to the last tab
            if (tabHistory.size() == 0) {
                currentTab = "contacts";
            } else {
                currentTab = (String) tabHistory.get(tabHistory.size() - 1);
            }

            if (currentTab == "contacts") {
                AppState.mainActivity.getTabHost().setCurrentTab(0);
            } else if (currentTab == "map") {
                AppState.mainActivity.getTabHost().setCurrentTab(1);
            } else if (currentTab == "events") {
                AppState.mainActivity.getTabHost().setCurrentTab(2);
            } else if (currentTab == "settings") {
                AppState.mainActivity.getTabHost().setCurrentTab(3);
            }
        }
    }

    /**
     * Upper-cases a letter at the start or after whitespace and leaves all other characters as
     * they are. "maker x1 pro" gives "Maker X1 Pro", and "m 7a" gives "M 7A", because a digit does
     * not end the wait for a letter. Null and empty input are returned unchanged.
     */
    private static String capitalizeWords(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        StringBuilder phrase = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : s.toCharArray()) {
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

    public static UUID getUserUuid() {
        if (BridaVelSystem.activeClient == null) {
            return (null);
        }

        return (activeClient.userId);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive check that avoids doubling the maker. Maker "maker" with model "M2" gives
        // "Maker M2"; only the maker part is capitalised.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        }
        return capitalizeWords(manufacturer) + " " + model;
    }

    /**
     * Sets visible on every address and returns how many are visible. An address whose linkId
     * matches any member is hidden. The filter is a case-insensitive substring, and an empty
     * filter shows every address not linked to a member.
     */
    public static int countFilteredContacts(String filter) {
        int rv = 0;
        boolean inGroup;

        for (Object addresses : clientData.addresses.values()) {
            Address address = (Address) addresses;
            inGroup = false;

            Iterator i = (Iterator) clientData.members.values().iterator();
            while (i.hasNext()) {
                Member member = (Member) i.next();
                if (address.linkId.compareTo(member.linkId) == 0) {
                    inGroup = true;
                    break;
                }
            }
            // if the address is not a member and either the filter is empty or the name contains the filter...
            if ((!inGroup) && (filter.equals("") || address.name.toLowerCase().contains(filter.toLowerCase()))) {
                address.visible = true;
                rv++;
            } else {
                address.visible = false;
            }
        }

        return (rv);
    }

    public static Contact getContactAt(int index) {
        int i = 0;

        for (Object address : clientData.contacts.values()) {
            i++;
            // The index is 1-based: 1 returns the first contact, and 0 or a value past the end
            // returns null.
            if (i == index) {
                return ((Contact) address);
            }
        }

        return (null);
    }

    public static int countBusyClients() {
        int rv = 0;

        for (Object client : activeChannels.values()) {
            // Only callState 10 counts as busy and only 0 as idle; other states are in neither
            // count.
            if (((Channel) client).callState == 10) {
                rv++;
            }
        }
        return (rv);
    }

    public static int countIdleClients() {
        int rv = 0;

        for (Object client : activeChannels.values()) {
            if (((Channel) client).callState == 0) {
                rv++;
            }
        }
        return (rv);
    }

    /**
     * Sends only while connected and at most once per hour (3600000 ms). The first call always
     * sends.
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
            // Registering a null receiver returns the sticky battery intent without registering
            // anything.
            batteryIntent = appContext.registerReceiver(null, batteryFilter);

            // How are we charging?
            plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Any other plug type counts as neither USB nor AC.
            usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;

            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Percentage of scale, for example level 45 and scale 50 give 90.
            batteryLevel = (int) (((float) (level * 100)) / ((float) scale));

            String msg = "Battery status: usbCharge = " + usbCharge + " acCharge = " + acCharge + " batteryLevel = " + batteryLevel;

            sendPacket(new NoticePacket(messageFactory, (byte) 5, msg));
            // Set only after a successful send, so a failure is retried on the next call.
            lastBatteryReportTime = now;

        } catch (Exception e) {
            AppState.logException(e);
            return;
        }
    }

    /**
     * Failures are logged and the message is dropped.
     */
    public static void handleIncomingMessage(TextMessagePacket message) {
        MessageRecord newMessage;
        boolean notify;

        try {
            notify = false;
            newMessage = new MessageRecord();

            // A message from this device is stored as outgoing (direction 2, status 9) under its
            // recipient.
            if (message.senderDeviceId.equals(deviceUuid)) {
                newMessage.direction = 2;

                newMessage.status = 9;

                newMessage.userId = message.recipientUserId;
                newMessage.deviceId = message.recipientDeviceId;
                newMessage.userName = message.recipientName;
            } else {
                notify = true;
                newMessage.direction = 1;

                // Nonzero flags without bit 2 give status 8 and no notification; flags 0 or bit 2
                // set give status 7. For example, flags 1 is silent and flags 3 notifies.
                if ((message.flags != 0) && ((message.flags & 2) <= 0)) {
                    newMessage.status = 8;
                    notify = false;
                } else {
                    newMessage.status = 7;
                    notify = true;
                }

                newMessage.userId = message.senderUserId;
                newMessage.deviceId = message.senderDeviceId;
                newMessage.userName = message.senderName;
            }

            newMessage.type = MessageStore.typeOf(Formats.decode(message.contentType));
            newMessage.timestamp = message.timestamp.getTime();
            newMessage.ownerId = getUserUuid();
            // Group fields are filled only for recipient type 1.
            if (message.recipientType == 1) {
                newMessage.groupId = message.groupId;
                newMessage.groupName = message.recipientName;
            }
            newMessage.messageId = message.messageId;
            newMessage.readState = 1;
            newMessage.text = message.text;
            newMessage.payload = message.payload;
            newMessage.reference = message.reference;

            messageStore.addMessage(newMessage);

            if (notify) {
                Bundle bundle = new Bundle();
                bundle.putString("message", newMessage.text);
                bundle.putString("username", newMessage.userName);
                if (newMessage.deviceId != null) {
                    bundle.putString("deviceid", newMessage.deviceId.toString());
                }
                if (newMessage.userId != null) {
                    bundle.putString("userid", newMessage.userId.toString());
                }
                if (message.groupId != null) {
                    bundle.putString("groupid", message.groupId.toString());
                }

                // Notification and sound happen only when the app is not in the foreground.
                if (!AppState.isAppInForeground()) {
                    Notifications.show(1004, newMessage.userName, newMessage.text, bundle);
                    SoundManager.playSound(18);
                }
            }
        } catch (Exception e) {
            AppState.logException(e);
        }
    }

    /**
     * Even states 0, 2, 4 and 6 play a sound when status sounds are on. Odd states go through the
     * 500 ms delay in sendPttPacket.
     */
    public static void sendStatus(UUID forUser, byte state) {
        if ((AppSettings.statusSounds) &&
                ((state == 6) || (state == 4) || (state == 2) || (state == 0))) {
            SoundManager.playSound(16);
        }

        sendPttPacket(new PttPacket(messageFactory, forUser, state));
    }

    public static void openCurrentClient() {
        if (clientData.sessions == null) {
            return;
        }

        if (BridaVelSystem.currentUserId == null) {
            return;
        }

        final CallSession obj = (CallSession) clientData.sessions.get(BridaVelSystem.currentUserId);

        if ((obj != null) && (AppState.mainActivity != null)) {
            currentActivity.runOnUiThread(new OpenSessionRunnable(obj));
        }
    }

    public static void sendStatusWithArgs(UUID forUser, byte state, int arg1, int arg2) {
        if ((AppSettings.statusSounds) &&
                ((state == 6) || (state == 4) || (state == 2) || (state == 0))) {
            SoundManager.playSound(16);
        }
        sendPttPacket(new PttPacket(messageFactory, forUser, state, arg1, arg2));
    }

    public static void saveAccount() {
        messageStore.saveAccount(currentAccount);
    }

    public static void selectGroup(UUID group) {
        // The group is saved even without a client. Server event 12 selects it again after
        // reconnect.
        sendPacket(new SelectGroupPacket(messageFactory, group));

        // save the selected group for when we reconnect
        AppSettings.selectedGroup = group;
    }

    public static void notifyClientAdded(Channel client) {
        ChannelAddedPacket packet = new ChannelAddedPacket(messageFactory, client);
        sendPacket(packet);
    }

    public static void notifyClientRemoved(Channel client) {
        ChannelRemovedPacket packet = new ChannelRemovedPacket(messageFactory, client);
        sendPacket(packet);
    }

    /**
     * Read by sendPttPacket under the same lock.
     */
    public static void setPendingAck(AckPacket ack) {
        synchronized (tabLock) {
            pendingAck = ack;
        }
    }

    /**
     * Callers hold tabLock. The held packet is delivered unless the new packet has the same type
     * and target; in that case it is replaced and never sent. Passing null always delivers it.
     */
    private static void setPendingPtt(PttPacket ptt) {
        if (pendingPtt != null) {
            if ((ptt == null) ||
                    (pendingPtt.type != ptt.type) || (pendingPtt.targetId != ptt.targetId)) {
                deliverPacket(pendingPtt);
            }
        }

        // At most one packet is held at a time.
        pendingPtt = ptt;
    }

    public static void setChannelParameters(int first, int second) {
        BridaVel client = BridaVelSystem.activeClient;
        if (client == null) {
            return;
        }

        client.channels.setParameters(deviceUuid, first, second);
    }

    /**
     * Config section 40 with key 1 for the RX channel count and key 2 for the TCP flag. Dropped
     * without a client.
     */
    public static void sendSettings(int rxChannelCount, Boolean TCPConnection) {
        ConfigPacket packet = new ConfigPacket(messageFactory, (short) 40);

        // RX channel count and connection type
        packet.put(SystemProps.key((short) 1), rxChannelCount);
        packet.put(SystemProps.key((short) 2), TCPConnection);

        if (activeClient != null) {
            activeClient.send(packet);
        }
    }

    public static void postMapEvent(MapEvent event) {
        mapEvents.fire(instance, event);
    }

    public static void sendLocationBatch(UUID deviceId, List locations) {
        LocationBatchPacket packet;

        if (BridaVelSystem.activeClient != null) {
            packet = new LocationBatchPacket(messageFactory, deviceId, locations);
            BridaVelSystem.activeClient.send(packet);

            Log.i("BridaVelSystem", "SendLocationBatch Locations Count = " + locations.size());
        }
    }

    /**
     * The returned id lets the caller match the reply. Returns null without a client.
     */
    public static UUID requestRoomInfo(UUID roomId) {
        UUID requestId;
        RoomInfoRequestPacket packet;

        if (activeClient == null) {
            return (null);
        }

        requestId = UUID.randomUUID();
        packet = new RoomInfoRequestPacket(messageFactory, requestId, roomId);

        activeClient.send(packet);
        return (requestId);
    }

    /**
     * The vectors must hold Member, Address and Group items respectively. Without a client an id
     * is still returned, but nothing is sent or recorded.
     */
    public static UUID startCall(Vector users, Vector channels, Vector groups, byte reason, int priority, float latitude, UUID room) {
        UUID requestId;
        CallRequestPacket packet;
        CallRequest callState;

        requestId = UUID.randomUUID();

        if (BridaVelSystem.activeClient != null) {
            packet = new CallRequestPacket(messageFactory, requestId, users, channels, groups, reason, priority, latitude, null);

            activeClient.send(packet);

            // store the call information
            callState = new CallRequest();
            callState.id = requestId;
            callState.priority = priority;

            if (users != null) {
                for (Object user : users) {
                    Member client = (Member) user;
                    callState.memberIds.add(client.id);
                }
            }
            if (channels != null) {
                for (Object contact : channels) {
                    Address address = (Address) contact;
                    callState.addressIds.add(address.id);
                }
            }
            if (groups != null) {
                for (Object applianceGroup : groups) {
                    Group group = (Group) applianceGroup;
                    callState.groupIds.add(group.id);
                }
            }

            // Recorded under the same id as the request sent above.
            clientData.calls.put(requestId, callState);
        }
        return (requestId);
    }

    /**
     * Without a client the packet is dropped, not queued.
     */
    private static void sendPacket(Packet packet) {
        if (BridaVelSystem.activeClient != null) {
            BridaVelSystem.activeClient.send(packet);
        }
    }

    public static UUID sendTextRequest(String target, String message) {
        UUID requestId;
        TextRequestPacket packet;

        if (BridaVelSystem.activeClient == null) {
            return (null);
        }

        requestId = UUID.randomUUID();
        packet = new TextRequestPacket(messageFactory, requestId, target, message);

        BridaVelSystem.activeClient.send(packet);
        return (requestId);
    }

    public static void addClient(Channel client) {
        if (activeClient == null) {
            return;
        }

        activeClient.channels.add(client);
    }

    public static void sendNotice(byte type, String value) {
        if (activeClient == null) {
            return;
        }
        NoticeRequestPacket packet;

        packet = new NoticeRequestPacket(messageFactory, type, value);
        activeClient.send(packet);
    }

    public static void sendNoticeWithCount(byte type, String value, int count) {
        if (activeClient == null) {
            return;
        }
        CountedNoticePacket packet;

        packet = new CountedNoticePacket(messageFactory, type, value, count);
        activeClient.send(packet);
    }

    public static int filterClientsByName(String filterString) {
        int count = 0;

        if (filterString == null) {
            filterString = "";
        }

        if (clientData == null) {
            return (0);
        }

        for (Object client : clientData.members.values()) {
            Member appliance = (Member) client;

            // This device is always hidden. A null filter counts as empty.
            if ((appliance.id.equals(deviceUuid)) || ((!filterString.equals("")) && (!appliance.name.toLowerCase().contains(filterString.toLowerCase())))) {
                appliance.visible = false;
            } else {
                appliance.visible = true;
                count++;
            }
        }
        return (count);
    }

    public static void sendPlainRequest(byte type, String value) {
        if (activeClient == null) {
            return;
        }
        PlainRequestPacket packet;

        packet = new PlainRequestPacket(messageFactory, type, value);
        activeClient.send(packet);
    }

    public static int filterGroupsByName(String filterString) {
        int count = 0;

        if (filterString == null) {
            filterString = "";
        }

        if (clientData == null) {
            return (0);
        }

        for (Object group : clientData.groups.values()) {
            Group gcGroup = (Group) group;

            if ((!filterString.equals("")) && (!gcGroup.name.toLowerCase().contains(filterString.toLowerCase()))) {
                gcGroup.visible = false;
            } else {
                gcGroup.visible = true;
                count++;
            }
        }
        return (count);
    }

    public static void postCallEvent(CallEvent event) {
        callEvents.fire(instance, event);
    }

    /**
     * The client is closed on its own thread while this one waits under the instance lock, so
     * login, updateNetworkState and the wake-lock methods block until it is done.
     */
    public static void closeClient() {
        synchronized (instance) {
            try {
                // disconnect
                if (activeClient != null) {
                    // clean up the active client
                    Thread disconnectThread = new CloseClientThread("CloseActiveClient");

                    // Starting the thread inside its own monitor means a notify it makes on that
                    // monitor cannot come before wait() is entered. A Thread's monitor is also
                    // notified by the runtime when the thread ends.
                    synchronized (disconnectThread) {
                        disconnectThread.start();
                        disconnectThread.wait();
                    }

                    // Listeners are removed only after the close finishes. A "Disconnected" string
                    // raised during the close still reaches OnEvent while activeClient matches its
                    // source.
                    activeClient.setClientListener(null);
                    activeClient.setConnectionListener(null);
                    activeClient.setEventListener(null);

                    activeClient = null;
                    Notifications.cancelAll();
                }
            } catch (Exception e) {
                AppState.logException(e);
            }

            // Runs even when there was no client or the close threw.
            soundManager.reset();
        }
    }

    public static void sendRename(UUID forUser, String name) {
        RenamePacket packet;

        if (activeClient == null) {
            return;
        }
        packet = new RenamePacket(messageFactory, forUser, name);
        activeClient.send(packet);
    }

    public static native long getArmPlatform();

    public static native long getCpuFeatures();

    private static PowerManager.WakeLock wakeLock;

    /**
     * Acquired only when keep-awake is on and none is held. Partial, so the CPU stays on but not
     * the screen. Non-reference-counted, so the single release in shutdown frees it.
     */
    public static void acquireWakeLock(Context context) {
        synchronized (instance) {
            if ((AppSettings.keepAwake) && (wakeLock == null)) {
                PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bridaVel");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }
    }

    public static void sendLogout(UUID forUser) {
        LogoutPacket packet;

        if (activeClient == null) {
            return;
        }

        packet = new LogoutPacket(messageFactory, forUser);
        activeClient.send(packet);
    }

    public static Transfer startTransfer(byte operation, Member target) {
        Transfer transfer;
        MessageRecord newMessage;

        if (activeClient == null) {
            return (null);
        }

        transfer = activeClient.channels.createTransfer(operation, target);

        // record the transfer in the message store
        newMessage = new MessageRecord();
        newMessage.direction = 2;
        newMessage.status = 1;
        newMessage.timestamp = System.currentTimeMillis();

        newMessage.ownerId = getUserUuid();
        newMessage.deviceId = transfer.deviceId;
        newMessage.messageId = transfer.id;
        newMessage.userName = transfer.name;
        newMessage.readState = 1;

        // Operation 0 maps to type 2, operations 1 and 3 to 10, 10 to 3, 11 and 12 to 11, and
        // anything else to 0.
        switch (operation) {
            case 0:
                newMessage.type = 2;
                break;
            case 1:
            case 3:
                newMessage.type = 10;
                break;
            case 10:
                newMessage.type = 3;
                break;
            case 11:
            case 12:
                newMessage.type = 11;
                break;
            default:
                newMessage.type = 0;
                break;
        }

        messageStore.addMessage(newMessage);

        return (transfer);
    }

    public static void startDisconnectTimer(int message) {
        // A no-op while a timer runs or when the interval is 0. The first run is after 500 ms,
        // then every interval in ms.
        if ((disconnectTimer == null) && (AppSettings.reconnectNotifyInterval != 0)) {
            Notifications.clearStatus();

            reconnectPending = true;
            disconnectTimer = new Timer("FleetDisconnectedTimer");
            disconnectTimer.scheduleAtFixedRate(new DisconnectTimerTask(message), 500, AppSettings.reconnectNotifyInterval);
        }
    }

    public static void sendClientAck(UUID clientId) {
        ClientAckPacket ack;

        ack = new ClientAckPacket(messageFactory, clientId);
        sendPacket(ack);
    }

    // stop a ptt
    public static void stopPtt() {
        // Same preconditions as startVoiceTransmit. Voice is cleared before the stop packet, which
        // is then held for 500 ms.
        if (activeClient == null) {
            return;
        }

        Channel appliance = activeClient.channels.activeChannel;
        if (appliance == null) {
            return;
        }

        if (appliance.callState != 1) {
            return;
        }

        SoundManager.voiceTransmit = null;
        sendPttPacket(new PttPacket(messageFactory, appliance.targetId, (byte) 1));
    }

    public static void sendCancel(UUID forId) {
        GroupListPacket packet;

        packet = new GroupListPacket(messageFactory, forId);
        sendPacket(packet);
    }

    public static void cancelPttTimer() {
        synchronized (tabLock) {
            if (pttTimer != null) {
                BridaVelSystem.pttTimer.cancel();
                pttTimer = null;
            }
        }
    }

    public static void sendStatusRequest(byte reqType) {
        StatusRequestPacket packet;

        if (BridaVelSystem.currentUserId == null) {
            return;
        }

        packet = new StatusRequestPacket(messageFactory, UUID.randomUUID(), BridaVelSystem.currentUserId, reqType);
        sendPacket(packet);
    }

    public static void releaseWifiLocks() {
        synchronized (wifiLock) {
            if (lowPerfWifiLock != null) {
                if (lowPerfWifiLock.isHeld()) {
                    lowPerfWifiLock.release();
                }
                // Both locks are dropped, so the next acquireWifiLocks creates fresh ones.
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
     * Acts only with a group call flagged and a group id set. The flag stays set when
     * activeGroupId is null.
     */
    public static void finishCall() {
        FinishCallPacket packet;
        CallSession obj;

        if (groupCallActive) {
            if (activeGroupId != null) {
                // send finish packet
                packet = new FinishCallPacket(messageFactory, activeGroupId);
                sendPacket(packet);

                obj = (CallSession) clientData.sessions.get(BridaVelSystem.currentUserId);
                if ((obj != null) && obj.active) {
                    AppState.setKeepScreenOn(AppState.mainActivity, false);

                    for (Object client : clientStore.channels.values()) {
                        Channel channel = (Channel) client;
                        if (channel.sessionId.equals(obj.sessionId)) {
                            // Status 3 is odd, so each of these is held 500 ms, and one with the
                            // same type and target replaces the one held before it.
                            sendStatusWithArgs(channel.sessionId, (byte) 3, 0, 0);
                        }
                    }
                }

                groupCallActive = false;
            }
        }
    }

    /**
     * Does nothing until acquireWifiLocks has created the lock, that is, until WiFi has been seen.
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

    public static void sendDataPacket(DataBlock data) {
        DataPacket packet;

        packet = new DataPacket(messageFactory, data);
        sendPacket(packet);
    }

    public static void releaseHighPerfWifi() {
        synchronized (wifiLock) {
            if (highPerfWifiLock != null) {
                if (highPerfWifiLock.isHeld()) {
                    highPerfWifiLock.release();
                }
            }
        }
    }

    public static void sendRoomCommand(Room room, int roomId) {
        sendPacket(new RoomCommandPacket(messageFactory, room, roomId));
    }

    /**
     * The low-performance lock is taken at once and kept while on WiFi. The high-performance lock
     * is only created here; acquireHighPerfWifi takes it before PTT and on client selection, and
     * releaseHighPerfWifi releases it.
     */
    public static void acquireWifiLocks(Context context) {
        synchronized (wifiLock) {
            WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // Locks are non-reference-counted, so one release frees them however often they were
            // acquired.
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

    public static Boolean isConnected() {
        if (BridaVelSystem.activeClient == null) {
            return (false);
        }

        return (BridaVelSystem.activeClient.isConnected());
    }

    public static void pushTabHistory(String oldTabTag) {
        if (skipTabHistoryPush) {
            skipTabHistoryPush = false;
        } else {
            tabHistory.push(oldTabTag);
        }
    }

    public void postDeviceEvent(DevicePacket event) {
        deviceEvents.fire(BridaVelSystem.instance, new DeviceEvent(event));
    }

    public void postGroupListEvent(GroupListPacket event) {
        groupListEvents.fire(BridaVelSystem.instance, new GroupListEvent(event));
    }

    /**
     * Only this device's own location (deviceId null) is sent, and only when origin is null. It is
     * stored locally while offline. Listeners get every location event.
     */
    public void handleLocation(LocationEvent locationEvent) {
        Location location;
        LocationPacket packet;
        BridaVel client;

        client = activeClient;

        // if we don't have a client we can't do anything
        if (client == null) {
            return;
        }

        location = locationEvent.location;

        // this is our updated location
        if (locationEvent.deviceId == null) {
            packet = new LocationPacket(messageFactory, location);

            if (locationEvent.origin == null) {
                client.send(packet);
            }

            // if we're not connected then we must store it
            if (!(client.isConnected())) {
                messageStore.storeLocation(location);
            }
        }

        locationEvents.fire(BridaVelSystem.instance, locationEvent);
    }

    public void postMessageEvent(UUID user, String message, UUID id, ClientChannel client, byte state) {
        messageEvents.fire(BridaVelSystem.instance, new MessageEvent(user, message, id, client, state));
    }

    /**
     * Listeners are told before any sound. Even states with display type 1 or 2 play the incoming
     * sound; unless PTT mode is "hold", a tone follows after a 300 ms sleep on the calling thread.
     * Odd states stop sounds.
     */
    public void postCallState(byte state, UUID id, byte displayType) {
        callStateEvents.fire(instance, new CallStateEvent(state, id, displayType));
        switch (state) {
            case 0:
            case 2:
            case 4:
            case 6: {
                if ((displayType == 1) || (displayType == 2))  {

                    // play a sound
                    if (AppSettings.incomingSound) {
                        SoundManager.playSound(6);
                    }
                    if (!AppSettings.pttMode.equals("hold")) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                        SoundManager.playTone(6);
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

    @Override
    public void onConnectionChanged(ConnectionState newState, boolean authenticated) {
    }

    @Override
    public void onVideoPacket(Object source, VideoFrame packet) {
        SDLView.PlayVideoPacket(packet.getData(), packet.getLength());
    }

    @Override
    public void onConnectionStateChanged(ConnectionState newState, boolean authenticated) {
    }
    
    public void postRoomEvent(RoomPacket event) {
        roomEvents.fire(BridaVelSystem.instance, new RoomEvent(event));
    }

    public void postClientSelected(Channel client) {
        acquireHighPerfWifi();

        clientSelectEvents.fire(instance, new ClientSelectedEvent(client));
    }

    public void postClientStatus(Channel client, byte state, Object value) {
        clientStatusEvents.fire(instance, new ClientStatusEvent(client, state, value));
    }

    public void postClientAdded(Channel client) {
        clientAddedEvents.fire(instance, new ClientAddedEvent(client));
    }

    public void postClientUpdated(Channel client) {
        clientUpdateEvents.fire(instance, new ClientUpdatedEvent(client));
    }

    public void postTransfer(Transfer transfer) {
        transferEvents.fire(instance, new TransferEvent(transfer));
    }

    public void postTransferStatus(Transfer transfer, byte state) {
        transferStatusEvents.fire(instance, new TransferStatusEvent(transfer, state));
    }

    /**
     * Event 10/0 and event 12/0 clear a temporary group. tempGroupCleared is set only when
     * tempGroupCount is above 0, so with a count of 0 the group is cleared again each time.
     */
    public void handleServerEvent(Object source, Object data, short operationId, byte notificationType) {
        switch (operationId) {
            case 10:
                switch (notificationType) {
                    case 0: {
                        // clear a temporary group
                        if ((!AppSettings.tempGroupCleared) && (AppSettings.hasTempGroup())) {
                            AppSettings.clearTempGroup();
                            AppSettings.save(false);
                            if (AppSettings.tempGroupCount > 0) {
                                AppSettings.tempGroupCleared = true;
                            }
                        }
                        break;
                    }
                    case 1:
                    case 3: {
                        // For types 1 and 3 the source must be a Member. Its hash is sent as
                        // config 20 only outside kiosk mode, when it is non-empty and not yet
                        // cached.
                        Member user = (Member) source;
                        String hash = user.hash;

                        if ( (!AppState.isKioskMode()) && (!hash.isEmpty()) && (!AccountCache.store.contains(hash))) {
                            ConfigPacket setConfigPacket = new ConfigPacket(messageFactory, (short) 20);
                            setConfigPacket.put("Hash", hash);

                            if (activeClient != null) {
                                activeClient.send(setConfigPacket);
                            }
                        }
                        break;
                    }
                }
                break;
            case 12:
                if ((notificationType == 0)) {
                    // A saved group that is not a valid UUID is ignored. The restore runs before
                    // the temporary group is cleared and before the group is selected.
                    if (AppSettings.restoreGroup && !AppSettings.hasSelectedGroup()) {
                        try {
                            AppSettings.selectedGroup =  UUID.fromString( AppSettings.savedGroup );
                        } catch (Exception ex) {
                        }
                    }

                    // clear a temporary group
                    if ((!AppSettings.tempGroupCleared) && (AppSettings.hasTempGroup())) {
                        AppSettings.clearTempGroup();
                        AppSettings.save(false);
                        if (AppSettings.tempGroupCount > 0) {
                            AppSettings.tempGroupCleared = true;
                        }
                    }

                    if (AppSettings.hasSelectedGroup()) {
                        selectGroup(AppSettings.selectedGroup);
                    }
                }
                break;
        }
        // Every server event reaches dispatchEvents, including ids not handled above.
        dispatchEvents.fire(BridaVelSystem.instance, new DispatchEvent(source, data, operationId, notificationType));
    }
}
