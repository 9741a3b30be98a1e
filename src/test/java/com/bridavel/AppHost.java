package com.bridavel;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.media.session.ISessionCallback;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.WorkflowView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import server.DispatchServer;

/** What Android does around the app in these runs (Robolectric is the host), and the stand-in server. */
public final class AppHost {
    private AppHost() {
    }

    public static DispatchServer startServer(File data) throws Exception {
        DispatchServer server = new DispatchServer(data, new File("stubs/server/server.p12"));
        server.start(0);
        return server;
    }

    /** Robolectric binds no service by itself: as Android would, create BridaVelService and hand out its binder. */
    public static void hostService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        BridaVelService service = Robolectric.buildService(BridaVelService.class).create().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridaVelService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), BridaVelService.class), service.onBind(intent));
    }

    /** The microphone: a 440 Hz tone, delivered in real time as a device's recorder does. */
    public static void hostMicrophone() {
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            private long phase;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                java.util.concurrent.locks.LockSupport.parkNanos(Math.max(size / 16, 1) * 1000000L); // SystemClock.sleep only moves the emulated clock
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * phase++ / 16000));
                }
                return size;
            }
        });
    }

    /**
     * Android's media provider ("media": MediaStore's collections) and its type table, for opening a file in
     * another app; Robolectric has neither. Each inserted item is a file in the cache folder.
     */
    public static void hostMediaStore() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Android's audio decoder for the recordings the app downloads (Robolectric's MediaPlayer plays only what it is
     * told about): a file of the recordings folder, RTP payloads each after its 2-byte length, lasts 20 ms a payload.
     */
    public static void hostMediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File[] files = new File(app.storage.AppStorage.getDirectory(11)).listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)).equals(source)) {
                    try {
                        byte[] content = java.nio.file.Files.readAllBytes(file.toPath());
                        int frames = 0;
                        for (int at = 0; at + 1 < content.length; at += 2 + ((content[at] & 0xff) << 8 | content[at + 1] & 0xff)) {
                            frames++;
                        }
                        return new ShadowMediaPlayer.MediaInfo(frames * 20, 0);
                    } catch (java.io.IOException e) {
                        return null;
                    }
                }
            }
            return null;
        });
    }

    /** The media provider of hostMediaStore: items by display name, their content in files. */
    public static final class MediaStoreProvider extends ContentProvider {
        private final List<String> names = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            if (args != null && names.contains(args[0])) {
                cursor.addRow(new Object[] {names.indexOf(args[0]) + 1L});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            names.add(values.getAsString("_display_name"));
            return ContentUris.withAppendedId(uri, names.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * What the end of the app's process does: the client stops, and the process-wide handles on the app's
     * database go, with the context they were opened in (Robolectric gives every test a new application and
     * new files, but the app's statics live on in the JVM).
     */
    public static void endProcess() {
        BridaVelSystem.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        BridaVelSystem.database = null;
        BridaVelSystem.appContext = null;
        BridaVelSystem.showAllSubscribers = true;
        app.settings.AppSettings.defaultGroup = null;
        device.hardware.DeviceHelper.helper = null;
        device.hardware.DeviceHelper.mainActivity = null;
        // The screens of this run listen on these; a new process starts with none.
        for (app.ui.MultiTypeCallback events : new app.ui.MultiTypeCallback[] {BridaVelSystem.dataEvents,
                BridaVelSystem.loginEvents, BridaVelSystem.notificationDispatcher, BridaVelSystem.locationEvents,
                BridaVelSystem.mediaEvents, BridaVelSystem.statusEvents, BridaVelSystem.callCreatedEvents,
                BridaVelSystem.callAddedDispatcher, BridaVelSystem.callRemovedEvents, BridaVelSystem.callUpdatedEvents,
                BridaVelSystem.callEndedEvents, BridaVelSystem.textDispatcher,
                BridaVelSystem.stateDispatcher}) {
            ((java.util.List<?>) events.target).clear();
        }
        app.ui.AppLog.setLogSink(null); // a new process logs to a backlog until the server asks for its log
        app.ui.AppLog.remoteLogging = true;
        app.location.LocationTracker.locationManager = null;
        BridaVelSystem.locationCache.clear();
        BridaVelSystem.trackPoints.clear();
        BridaVelSystem.mediaSession = null;
        BridaVelSystem.pendingPtt = null; // a held PTT release dies with the process
        ReflectionHelpers.setStaticField(BridaVelSystem.class, "lastKeyCode", 0);
        BridaVelSystem.mediaKeyHeld = false;
        app.fleet.call.CallManager2.callState = new app.fleet.call.CallState(); // so do the call state and a keypad tone
        com.bridavel.client.audiovideo.SoundManager.pendingTone = null;
        VideoLayout.currentSession = null; // the video call shown, its camera choice and streaming flag end with the process
        VideoLayout.useFrontCamera = true;
        com.bridavel.client.audiovideo.VideoManager.NativeInitialize(); // as at the start of a process
        app.statusview.ScanStatusDisplay.volumeObserver = null;
        app.settings.AppSettings.channels = new String[0];
        app.settings.AppSettings.channelCount = 0;
        app.settings.AppSettings.channelsRestored = false;
        app.settings.AppSettings.pttLocked = false;
        app.settings.AppSettings.pttKeyMode = "";
        WelsaFenLayout.attendedPoints.clear();
        app.settings.ChannelControl.queue.clear(); // the replay player of this run goes with it
        app.settings.ChannelControl.pending = false;
        app.settings.ChannelControl.currentDialog = null;
        device.hardware.DeviceHelper.applicationContext = null;
        device.hardware.DeviceHelper.broadcastContext = null;
        app.statusview.SublcdDisplay.stop();
        app.statusview.SublcdDisplay.sublcdManager = null;
        app.statusview.SublcdDisplay.context = null;
        app.statusview.SublcdDisplay.audioManager = null;
        app.statusview.SublcdDisplay.selectedId = new java.util.UUID(0, 0);
        app.statusview.SublcdDisplay.topText = app.statusview.SublcdDisplay.lastTopText = "";
        app.statusview.SublcdDisplay.bottomText = app.statusview.SublcdDisplay.lastBottomText = "";
        app.statusview.SublcdDisplay.alarmText = app.statusview.SublcdDisplay.lastAlarmText = "";
        app.statusview.OverlayHud.activity = null;
        app.statusview.OverlayHud.overlayLayout = null;
        app.statusview.OverlayHud.primaryLabel = app.statusview.OverlayHud.secondaryLabel = app.statusview.OverlayHud.tertiaryLabel = null;
        app.statusview.OverlayHud.emptyId = new java.util.UUID(0, 0);
        ReflectionHelpers.setStaticField(com.bridavel.thirdparty.ZTE.class, "initialized", false); // the ZTE LCD starts again
        // SOS: the alarm listeners, profile, alarm, service and button of this run
        ((java.util.List<?>) BridaVelSystem.alarmDispatcher.target).clear();
        ((java.util.List<?>) BridaVelSystem.alarmClearedDispatcher.target).clear();
        BridaVelSystem.currentProfileId = null;
        BridaVelSystem.ownAlarmId = null;
        BridaVelSystem.sosActive = false;
        BridaVelSystem.service = null;
        MainActivity.screenSosView = null;
        // The vendor radio SDK, its receivers and the device library it drives start again with the next main screen.
        app.statusview.PocService.api = null;
        for (String field : new String[] {"mContext", "mCallManager", "mCommonManager"}) {
            ReflectionHelpers.setStaticField(com.dream.api.manager.SDKManager.class, field, null);
        }
        ReflectionHelpers.setStaticField(com.dream.api.broadcast.LocalBroadcastManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.dream.api.utils.ClassUtil.class, "listener", null);
        ReflectionHelpers.setStaticField(com.dream.autosdk.UserSettingManager.class, "instance", null);
        // what the headsets and the Bluetooth poll left (the poll's timers outlive a test)
        com.bridavel.client.audiovideo.SoundManager.wireHeadsetPlugged = false;
        com.bridavel.client.audiovideo.SoundManager.bluetoothHeadset = null;
        com.bridavel.client.audiovideo.SoundManager.bluetoothScoConnected = false;
        com.bridavel.client.audiovideo.SoundManager.scoActive = false;
        app.ui.HeadsetReceiver.headsetConnected = false;
        // The Bluetooth accessories: a new process has no scanner, buttons, roles or detector yet.
        if (ble.PttDetector.manager != null && ble.PttDetector.manager.scanTimeoutTimer != null) {
            ble.PttDetector.manager.scanTimeoutTimer.cancel();
        }
        ble.BleAccessoryManager.bleScanner = null;
        ble.BleAccessoryManager.pttDevice = null;
        ble.BleAccessoryManager.sosDevice = null;
        ble.BleAccessoryManager.knownDevices.clear();
        ble.BleAccessoryManager.announcedDevices.clear();
        ble.PttDevice.namePrefixes.clear();
        ble.PttDevice.watchList.clear();
        ble.PttDetector.manager = null;
        ble.PttDetector.instance = null;
        ble.PttDetector.listener = null;
        ble.PttDetector.deviceHandler = null;
        ble.PttDetector.connected = false;
        ble.PttDetector.active = false;
        com.bridavel.settings.SettingsBTAccessories.instance = null;
        com.bridavel.settings.SettingsBTAccessories.deviceNames.clear();
        com.bridavel.settings.SettingsBTAccessories.devicesByAddress.clear();
        com.bridavel.settings.SettingsBTAccessories.autoAssignDisabled = false;
        app.settings.AppSettings.pttDeviceData = "";
        // the last media key (a button's or headset's PTT) is not remembered by a new process
    }

    /**
     * A headset or media button, as Android's media session service hands it to the app's active session
     * (through the session's callback binder).
     */
    public static void mediaButton(KeyEvent event) throws Exception {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
        ISessionCallback session = ReflectionHelpers.getField(BridaVelSystem.mediaSession, "mCbStub");
        session.onMediaButton("android", 0, 1000, button, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's network threads work, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the account in from the launcher and opens the main screen it starts, once the server's groups are in. */
    public static MainActivity openMain(DispatchServer server, String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, "127.0.0.1:" + server.getPort(), user, password);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        if (next[0] == null) {
            throw new AssertionError("main screen not opened");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
        return main;
    }

    /** The dispatcher pushes a settings job; returns the main screen that the applied job re-created. */
    public static MainActivity settingsJob(DispatchServer server, String login, String settings) throws Exception {
        MainActivity before = device.hardware.DeviceHelper.mainActivity;
        String job = server.pushSettings(login, settings).toString();
        waitFor(() -> server.received(login, DispatchServer.OTAP_JOB_RESPONSE).stream()
                .anyMatch(body -> job.equals(body.path("JobID").asText()))
                && device.hardware.DeviceHelper.mainActivity != null && device.hardware.DeviceHelper.mainActivity != before);
        if (device.hardware.DeviceHelper.mainActivity == before) {
            throw new AssertionError("main screen not re-created");
        }
        return device.hardware.DeviceHelper.mainActivity;
    }

    /** Fills the login form as a user would and presses the login button. */
    public static void login(LoginActivity activity, String server, String user, String password) {
        activity.identifierEdit.setText(server);
        activity.userNameEdit.setText(user);
        activity.passwordEdit.setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_message);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The texts a user sees: visible text views (passwords show masked) and the titles of the subscriber rows. */
    public static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof WorkflowView) {
            out.add(((WorkflowView) view).title);
        }
        boolean password = view instanceof TextView
                && (((TextView) view).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !password) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
