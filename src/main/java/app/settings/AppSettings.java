package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import app.ui.FleetDatabase;
import app.welsafen.FleetDataStore;
import app.welsafen.TourRecord;

import com.bridavel.BridaVelSystem;

import device.hardware.DeviceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

/**
 * The application's settings as statics. The user and server settings live in the default
 * SharedPreferences (pref_* keys, the ones SettingsJson writes); the entries that SettingsJson
 * stores with putSetting (channels CHn, SIP contacts, custom keys, forced login, ...) live in
 * the settings file settings.cfg in the app's files folder. load() reads both.
 */
public final class AppSettings {

    /** Name of the file that putSetting/removeSetting keep. */
    public static final String SETTINGS_FILE = "settings.cfg";

    /** Number of channel slots CH1..CH16. */
    public static final int CHANNEL_SLOTS = 16;

    // --- start and login ---
    public static boolean autoStart = false;
    public static boolean autoLogin = false;
    public static String showOnBoot = "false";
    public static String smallScreen = "false";
    public static boolean bootEnabled = true;
    /** Non-zero after a successful login, so that boot can start straight into the main screen. */
    public static int loginState = 0;
    public static boolean logoutRequested = false;
    /** The account (SelectedItem.id) used at the last login, -1 for none. */
    public static int defaultAccount = -1;
    /** The settings page opened when settings pushed by the server need the user. */
    public static int startupTarget = 0;
    /** The key (in SettingsJson.applySettings) being parsed, -1 outside a parse. */
    public static int parseState = -1;

    // --- sounds ---
    public static boolean txSound = true;
    public static boolean pttPressSound = true;
    public static boolean txStopSound = true;
    public static boolean rxSound = true;
    public static boolean busyTone = true;
    public static boolean sosPressSound = true;
    public static boolean connectTone = true;
    public static boolean disconnectTone = true;
    public static boolean preSosSound = true;
    public static boolean callToneEnabled = true;
    public static boolean messageToneEnabled = true;
    public static boolean notifyToneEnabled = true;
    public static boolean alertToneEnabled = true;
    public static boolean joinToneEnabled = true;
    public static boolean statusSounds = true;
    public static boolean toneVariantEnabled = false;
    public static boolean toneVariantActive = false;
    /** Tone volume in percent, -1 for full volume. */
    public static int toneVolume = -1;
    public static int boostLevel = 0;
    public static boolean audioEffects = true;
    public static boolean forceNormalMode = false;
    public static boolean registerMediaButton = true;

    // --- vibration ---
    public static boolean vibroPtt = false;
    public static boolean vibroText = false;
    public static boolean vibrate = false;
    public static boolean vibrateOnCall = false;
    public static boolean vibrateOnAlarm = true;

    // --- volumes ---
    /** Volume set for emergencies, -1 when not set. */
    public static int emergencyVolume = -1;
    /** Notification volume, -1 when not set. */
    public static int notificationVolume = -1;
    /** Volume to restore after a priority call, -1 when none is stored. */
    public static int savedVolume = -1;
    /** The volume last set on the voice stream. */
    public static int volume = -1;
    /** -1 keeps the volume after a priority group call, 0 or more restores restoreVolumePercent. */
    public static int volumeRestoreMode = -1;
    public static int restoreVolumePercent = 100;

    // --- PTT ---
    /** "hold" (talk while held) or "press" (press to start, press to stop). */
    public static String pttStyle = "hold";
    public static boolean pttPopupOnCall = true;
    public static boolean pttKeepScreenOn = false;
    public static boolean pttLockHardwarePtt = false;
    public static int pttHardwareKey = 0;
    public static boolean pttLocked = false;
    /** "LOCKPTT" makes the vendor key toggle pttLocked. */
    public static String pttKeyMode = "";
    /** Vendor key actions, learnt from the first broadcast of each kind. */
    public static String pttDownAction = "";
    public static String pttUpAction = "";
    public static String sosDownAction = "";
    /** The Bluetooth PTT button assignments as JSON (BleAccessoryManager). */
    public static String pttDeviceData = "";
    public static boolean enableHeadsetButtonsInBackground = false;
    public static boolean disableBTHeadsetUsage = false;
    public static boolean autoAcceptGroup = true;
    public static boolean autoAcceptDirect = false;
    public static boolean bringToFrontOnCall = false;
    public static boolean pauseOnPhoneCall = true;

    // --- groups and channels ---
    /** The group selected by default; set from defaultGroupId once the groups are known. */
    public static UUID defaultGroup;
    /** The default group's id as stored (pref_default_group), "" for none. */
    public static String defaultGroupId = "";
    public static boolean defaultGroupSelected = false;
    /** Channel names by slot (CH1..CH16), "" for an empty slot. */
    public static final String[] deviceChannels = new String[CHANNEL_SLOTS];
    public static int maxChannels = CHANNEL_SLOTS;
    public static boolean automaticChannelAllocation = false;
    /** The names of the channels whose group exists, in slot order; channelCount of them. */
    public static String[] channels = new String[0];
    public static int channelCount = 0;
    /** One-based index into channels, 0 for none. */
    public static int channelIndex = 0;
    public static String currentChannel = "";
    public static boolean channelsRestored = false;

    // --- contacts and keys ---
    public static final Vector sipContacts = new Vector();
    public static boolean overrideSipContacts = false;
    public static boolean hideFleetContacts = false;
    public static final Vector customKeys = new Vector();

    // --- location, battery, power ---
    public static String locationService = "";
    public static boolean collectLocationsOffline = false;
    public static int lowBatteryLevel = 15;
    /** Text spoken (or sound played) on low battery, "" for the default tone. */
    public static String lowBatteryAnnouncement = "";
    public static int batteryLevel = -1;
    public static boolean reportEnabled = true;
    public static int reportDelta = 5;
    public static int lastReported = -1;
    public static int lastStatus = -1;
    public static boolean preventCpuSleep = false;
    public static boolean screenOff = false;
    /** Interval (ms) of the reminder while disconnected, 0 for none. */
    public static int reconnectNotifyInterval = 0;

    // --- connection ---
    public static boolean pingServer = true;
    public static boolean keepAliveEnabled = true;
    public static int modeLevel = 0;
    public static int modeThreshold = 0;
    public static boolean remoteMonitoring = false;

    // --- speech and events ---
    public static String disableTts = "false";
    public static String ttsLanguage = "";
    /** Events older than this many days are deleted. */
    public static int deleteEventsOlder = 30;

    // --- camera and video ---
    /** 0 = 320x240, 1 = 640x480, 2 = 1280x720, 3 = 1920x1080. */
    public static int videoResolution = 1;
    public static boolean flipRearCamera = false;
    public static boolean flipRearCameraH = false;
    public static int swapCameras = 0;
    public static int previewRotation = 0;
    public static int previewState = 0;
    public static boolean telephotoCamera = false;
    public static boolean ultraWideCamera = false;
    public static boolean keepScreenOn = false;

    // --- screens ---
    public static int customTextSize = 0;
    public static boolean showSlideHereTip = true;
    public static boolean hideActionMenu = false;
    public static boolean showPttStatusBar = false;
    public static String forceOtherDevice = "false";
    /** The guard tour in progress, null for none. */
    public static UUID activeTourId;
    public static String alertTourId = "";
    public static boolean alertTourPending = false;

    // --- server branding (SettingsMessage) ---
    public static boolean localSettingsLocked = false;
    public static String brandTitle = "";
    public static String brandText = "";
    public static boolean useCustomLogo = false;
    public static boolean hideDemoLink = false;
    public static boolean enableAllowedServers = false;
    public static String allowedServers = "";
    public static String brandColor = "";
    public static String brandImage = "";
    public static int brandOption = 0;
    public static boolean audioDeviceEnabled = false;
    public static int audioDeviceOption = 0;
    /** External audio device and its mode (2 = TCP), -1 when not chosen. */
    public static int audioDevice = -1;
    public static int audioDeviceMode = -1;

    private static boolean selfFirst = true;
    private static String mapProvider = "osm";
    private static final Properties settings = new Properties();

    static {
        for (int i = 0; i < CHANNEL_SLOTS; i++) {
            deviceChannels[i] = "";
        }
    }

    private AppSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads every setting from the preferences and the settings file; missing entries get the
     * defaults above.
     */
    public static void load(Context context) {
        if (context == null) {
            return;
        }
        loadSettingsFile(context);
        SharedPreferences p = prefs(context);
        autoStart = p.getBoolean("pref_autostart", false);
        autoLogin = p.getBoolean("pref_autologin", false);
        showOnBoot = settings.getProperty("ShowOnBoot", "false");
        smallScreen = settings.getProperty("SmallScreen", "false");
        bootEnabled = p.getBoolean("pref_boot_enabled", true);
        loginState = p.getInt("pref_login_state", 0);
        defaultAccount = p.getInt("UserID", -1);
        txSound = p.getBoolean("pref_tx_sound", true);
        pttPressSound = p.getBoolean("pref_pttpress_sound", true);
        txStopSound = p.getBoolean("pref_txstop_sound", true);
        rxSound = p.getBoolean("pref_rx_sound", true);
        busyTone = p.getBoolean("pref_busy_tone", true);
        sosPressSound = p.getBoolean("pref_sospress_sound", true);
        connectTone = p.getBoolean("pref_connect_tone", true);
        disconnectTone = p.getBoolean("pref_disconnect_tone", true);
        preSosSound = p.getBoolean("pref_presos_sound", true);
        boostLevel = p.getInt("pref_boost_level_v1", 0);
        vibroPtt = p.getBoolean("pref_vibro_ptt", false);
        vibroText = p.getBoolean("pref_vibro_text", false);
        pttPopupOnCall = p.getBoolean("pref_ptt_popup_oncall", true);
        pttKeepScreenOn = p.getBoolean("pref_ptt_keep_screen_on", false);
        pttStyle = p.getString("pref_ptt_style", "hold");
        pttHardwareKey = p.getInt("pref_hardware_key", 0);
        enableHeadsetButtonsInBackground = p.getBoolean("pref_enable_headset_buttons_in_background", false);
        disableBTHeadsetUsage = p.getBoolean("pref_disable_btheadset_usage", false);
        defaultGroupSelected = p.getBoolean("pref_default_group_selected", false);
        defaultGroupId = p.getString("pref_default_group", "");
        emergencyVolume = p.getInt("pref_emergency_volume", -1);
        notificationVolume = parseInt(settings.getProperty("NotificationVolume"), -1);
        locationService = p.getString("pref_location_service", "");
        flipRearCamera = p.getBoolean("pref_flip_rear_camera", false);
        flipRearCameraH = p.getBoolean("pref_flip_rear_camera_h", false);
        remoteMonitoring = p.getBoolean("pref_allow_remote_monitoring", false);
        lowBatteryLevel = parseInt(p.getString("pref_low_battery_level", null), 15);
        lowBatteryAnnouncement = settings.getProperty("LowBatteryWarning", "");
        preventCpuSleep = p.getBoolean("pref_prevent_cpu_sleep", false);
        collectLocationsOffline = p.getBoolean("pref_collect_locations_offline", false);
        pingServer = Boolean.parseBoolean(settings.getProperty("PingServer", "true"));
        disableTts = settings.getProperty("DisableTTS", "false");
        ttsLanguage = settings.getProperty("TTSLang", "");
        deleteEventsOlder = parseInt(p.getString("pref_delete_events_older", null), 30);
        maxChannels = parseInt(settings.getProperty("MaxChannels"), CHANNEL_SLOTS);
        overrideSipContacts = Boolean.parseBoolean(settings.getProperty("OverrideSipContacts", "false"));
        automaticChannelAllocation = Boolean.parseBoolean(settings.getProperty("AutomaticChannelAllocation", "false"));
        pttDeviceData = p.getString("pref_ptt_device_data", "");
        channelIndex = p.getInt("pref_channel_index", 0);
        currentChannel = p.getString("pref_current_channel", "");
        videoResolution = p.getInt("pref_video_resolution", 1);
        selfFirst = p.getBoolean("pref_self_first", true);
        mapProvider = p.getString("pref_map_provider", "osm");

        for (int i = 0; i < CHANNEL_SLOTS; i++) {
            deviceChannels[i] = settings.getProperty("CH" + (i + 1), "");
        }
        sipContacts.clear();
        for (int i = 1; settings.getProperty("SipName" + i) != null; i++) {
            SipContact contact = new SipContact();
            contact.name = settings.getProperty("SipName" + i);
            contact.address = settings.getProperty("SipAddress" + i, "");
            sipContacts.add(contact);
        }
        customKeys.clear();
        for (int i = 1; settings.getProperty("KeyName" + i) != null; i++) {
            CustomKey key = new CustomKey();
            key.name = settings.getProperty("KeyName" + i);
            key.code = parseInt(settings.getProperty("KeyCode" + i), 0);
            key.intent = settings.getProperty("KeyIntent" + i);
            key.command = commandOf(parseInt(settings.getProperty("KeyCommand" + i), 0));
            key.statusId = parseUuid(settings.getProperty("KeyStatusId" + i));
            key.receiverId = parseUuid(settings.getProperty("KeyReceiverId" + i));
            key.receiverType = parseInt(settings.getProperty("KeyReceiverType" + i), 0);
            key.message = settings.getProperty("KeyMessage" + i);
            customKeys.add(key);
        }
    }

    /** Wire codes 1..8 of a custom key command are the commands 2..9; anything else is 1. */
    private static int commandOf(int wireCode) {
        return wireCode >= 1 && wireCode <= 8 ? wireCode + 1 : 1;
    }

    private static int parseInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static UUID parseUuid(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Writes the preference-backed settings back to the preferences. */
    public static void saveSettings(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor e = prefs(context).edit();
        e.putBoolean("pref_autostart", autoStart);
        e.putBoolean("pref_autologin", autoLogin);
        e.putBoolean("pref_boot_enabled", bootEnabled);
        e.putInt("pref_login_state", loginState);
        e.putInt("UserID", defaultAccount);
        e.putBoolean("pref_tx_sound", txSound);
        e.putBoolean("pref_pttpress_sound", pttPressSound);
        e.putBoolean("pref_txstop_sound", txStopSound);
        e.putBoolean("pref_rx_sound", rxSound);
        e.putBoolean("pref_busy_tone", busyTone);
        e.putBoolean("pref_sospress_sound", sosPressSound);
        e.putBoolean("pref_connect_tone", connectTone);
        e.putBoolean("pref_disconnect_tone", disconnectTone);
        e.putBoolean("pref_presos_sound", preSosSound);
        e.putInt("pref_boost_level_v1", boostLevel);
        e.putBoolean("pref_vibro_ptt", vibroPtt);
        e.putBoolean("pref_vibro_text", vibroText);
        e.putBoolean("pref_ptt_popup_oncall", pttPopupOnCall);
        e.putBoolean("pref_ptt_keep_screen_on", pttKeepScreenOn);
        e.putString("pref_ptt_style", pttStyle);
        e.putInt("pref_hardware_key", pttHardwareKey);
        e.putBoolean("pref_enable_headset_buttons_in_background", enableHeadsetButtonsInBackground);
        e.putBoolean("pref_disable_btheadset_usage", disableBTHeadsetUsage);
        e.putBoolean("pref_default_group_selected", defaultGroupSelected);
        e.putString("pref_default_group", defaultGroupId);
        e.putInt("pref_emergency_volume", emergencyVolume);
        e.putString("pref_location_service", locationService);
        e.putBoolean("pref_flip_rear_camera", flipRearCamera);
        e.putBoolean("pref_flip_rear_camera_h", flipRearCameraH);
        e.putBoolean("pref_allow_remote_monitoring", remoteMonitoring);
        e.putString("pref_low_battery_level", String.valueOf(lowBatteryLevel));
        e.putBoolean("pref_prevent_cpu_sleep", preventCpuSleep);
        e.putBoolean("pref_collect_locations_offline", collectLocationsOffline);
        e.putString("pref_delete_events_older", String.valueOf(deleteEventsOlder));
        e.putString("pref_ptt_device_data", pttDeviceData);
        e.putInt("pref_channel_index", channelIndex);
        e.putString("pref_current_channel", currentChannel);
        e.putInt("pref_video_resolution", videoResolution);
        e.commit();
    }

    /**
     * Called after the server pushed its settings: keeps them and sets the notification volume
     * the settings ask for.
     */
    public static void apply(Context context) {
        if (context == null) {
            return;
        }
        saveSettings(context);
        if (notificationVolume >= 0) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                int level = Math.min(max, notificationVolume * max / 100);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, level, 0);
            }
        }
    }

    /** Clears the active (default) group that menu entry 21 set, in memory and in the stored preference. */
    public static void resetDefaults(Context context) {
        defaultGroup = null;
        defaultGroupId = "";
        if (context != null) {
            prefs(context).edit().remove("pref_default_group").commit();
        }
    }

    /** Remembers the account of a successful login. */
    public static void saveLastUserId(Context context, int userId) {
        defaultAccount = userId;
        loginState = 1;
        if (context == null) {
            return;
        }
        prefs(context).edit().putInt("UserID", userId).putInt("pref_login_state", loginState).commit();
    }

    /** Keeps the camera mode chosen on a dual-camera device. */
    public static void setDsCamera(int cameraMode) {
        Context context = DeviceHelper.applicationContext;
        if (context != null) {
            prefs(context).edit().putInt("pref_ds_camera", cameraMode).commit();
        }
    }

    // --- the settings file ---

    private static File settingsFile() {
        Context context = DeviceHelper.applicationContext;
        return context == null ? null : new File(context.getFilesDir(), SETTINGS_FILE);
    }

    private static void loadSettingsFile(Context context) {
        File file = new File(context.getFilesDir(), SETTINGS_FILE);
        synchronized (settings) {
            settings.clear();
            if (!file.exists()) {
                return;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch (Exception e) {
                DeviceHelper.logException(e);
            }
        }
    }

    private static void storeSettingsFile() {
        File file = settingsFile();
        if (file == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            settings.store(out, "Client settings");
        } catch (Exception e) {
            DeviceHelper.logException(e);
        }
    }

    /** Stores one entry of the settings file; a null value removes it. */
    public static void putSetting(String name, String value) {
        synchronized (settings) {
            if (value == null) {
                settings.remove(name);
            } else {
                settings.setProperty(name, value);
            }
            storeSettingsFile();
        }
    }

    public static void removeSetting(String name) {
        synchronized (settings) {
            if (settings.remove(name) != null) {
                storeSettingsFile();
            }
        }
    }

    // --- groups ---

    private static TourRecord groupById(UUID id) {
        FleetDataStore store = BridaVelSystem.dataStore;
        if (id == null || store == null || store.groups == null) {
            return null;
        }
        return (TourRecord) store.groups.get(id);
    }

    private static TourRecord groupByName(String name) {
        FleetDataStore store = BridaVelSystem.dataStore;
        if (name == null || name.trim().isEmpty() || store == null || store.groups == null) {
            return null;
        }
        for (Object value : store.groups.values()) {
            TourRecord group = (TourRecord) value;
            if (group.label != null && group.label.equalsIgnoreCase(name.trim())) {
                return group;
            }
        }
        return null;
    }

    /** True when a default group is set and the server lists it. */
    public static boolean hasDefaultGroup() {
        return groupById(defaultGroup) != null;
    }

    /**
     * The server pushed a default group (defaultGroupId): keep it and, when asked to and the
     * group is known, select it.
     */
    public static void notifyDefaultGroup(boolean select) {
        UUID id;
        try {
            id = UUID.fromString(defaultGroupId);
        } catch (Exception e) {
            return;
        }
        defaultGroup = id;
        Context context = DeviceHelper.applicationContext;
        if (context != null) {
            prefs(context).edit().putString("pref_default_group", defaultGroupId).commit();
        }
        if (select && groupById(id) != null) {
            BridaVelSystem.selectGroup(id);
        }
    }

    public static boolean isSelfFirst() {
        return selfFirst;
    }

    /** Muted (blocked) groups and tours are those in the muted table. */
    public static boolean isBlocked(UUID id) {
        Vector muted = FleetDatabase.mutedIds;
        return id != null && muted != null && muted.contains(id);
    }

    public static boolean hasActiveTour() {
        return activeTourId != null;
    }

    // --- channels ---

    /** True when at least one channel slot holds a name. */
    public static boolean hasDeviceChannels() {
        for (String name : deviceChannels) {
            if (name != null && !name.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Automatic allocation: the slots get the names of the server's groups in list order, up to
     * maxChannels; the rest are emptied.
     */
    public static void allocateChannels() {
        FleetDataStore store = BridaVelSystem.dataStore;
        if (store == null || store.groups == null) {
            return;
        }
        int limit = Math.min(Math.max(maxChannels, 0), CHANNEL_SLOTS);
        int slot = 0;
        Iterator it = store.groups.values().iterator();
        while (it.hasNext() && slot < limit) {
            TourRecord group = (TourRecord) it.next();
            if (group.label == null || group.label.trim().isEmpty()) {
                continue;
            }
            deviceChannels[slot] = group.label;
            putSetting("CH" + (slot + 1), group.label);
            slot++;
        }
        for (; slot < CHANNEL_SLOTS; slot++) {
            if (!deviceChannels[slot].isEmpty()) {
                removeSetting("CH" + (slot + 1));
            }
            deviceChannels[slot] = "";
        }
        channelsRestored = false;
    }

    /**
     * Builds the channel list from the slots whose group the server lists, and keeps the
     * selected channel (by name) selected.
     */
    public static void restoreChannels() {
        ArrayList<String> found = new ArrayList<>();
        for (String name : deviceChannels) {
            if (groupByName(name) != null) {
                found.add(name);
            }
        }
        channels = found.toArray(new String[0]);
        channelCount = channels.length;
        channelIndex = 0;
        for (int i = 0; i < channelCount; i++) {
            if (channels[i].equals(currentChannel)) {
                channelIndex = i + 1;
            }
        }
        if (channelIndex == 0 && channelCount > 0) {
            channelIndex = 1;
            currentChannel = channels[0];
        }
    }

    /** Keeps the selected channel; with select, also selects its group. */
    public static void saveChannels(boolean select) {
        Context context = DeviceHelper.applicationContext;
        if (context != null) {
            prefs(context).edit()
                    .putInt("pref_channel_index", channelIndex)
                    .putString("pref_current_channel", currentChannel)
                    .commit();
        }
        if (select) {
            selectChannel(false);
        }
    }

    /**
     * Selects the group of currentChannel and keeps the choice; with setDefault, the group also
     * becomes the default group.
     */
    public static void selectChannel(boolean setDefault) {
        TourRecord group = groupByName(currentChannel);
        if (group == null) {
            return;
        }
        BridaVelSystem.activeGroupId = group.id;
        BridaVelSystem.selectGroup(group.id);
        if (setDefault) {
            defaultGroupId = group.id.toString();
        }
        saveChannels(false);
    }

    // --- texts ---

    /** The top line of the status displays when idle: channel, default group or device name. */
    public static String getIdleTitle() {
        if (currentChannel != null && !currentChannel.isEmpty()) {
            return currentChannel;
        }
        TourRecord group = groupById(defaultGroup);
        if (group != null && group.label != null) {
            return group.label;
        }
        String name = BridaVelSystem.getDeviceName();
        return name == null ? "" : name;
    }

    /** "google" or "osm". */
    public static String getMapProvider() {
        return mapProvider;
    }

    public static int getEncoderWidth() {
        switch (videoResolution) {
            case 0:
                return 320;
            case 2:
                return 1280;
            case 3:
                return 1920;
            default:
                return 640;
        }
    }

    public static int getEncoderHeight() {
        switch (videoResolution) {
            case 0:
                return 240;
            case 2:
                return 720;
            case 3:
                return 1080;
            default:
                return 480;
        }
    }
}
