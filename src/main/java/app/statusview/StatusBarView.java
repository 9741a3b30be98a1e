/*
 * Custom status bar that inflates one of two layouts depending on the device and keeps its SIM,
 * Wi-Fi, mobile-data, GPS, airplane, headset, Bluetooth, roaming and signal views in line with
 * system state. System managers are fetched lazily and cached in public fields, which
 * StatusBarUpdater also reads and fills. Attaching to a window registers five broadcast receivers
 * and sets the first icon states. Detaching unregisters them and stops the signal-strength
 * listener, and the initialized flag pairs the two. checkSimCard, updateWifiIcon and
 * updateWifiSignal are called both here and from StatusBarUpdater.
 */
package app.statusview;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridavel.R;

import java.lang.reflect.Method;

import device.hardware.DeviceHelper;
import telephony.CallStateHandler;

public final class StatusBarView extends RelativeLayout {
    public final Context context;
    /**
     * True between the first-time setup in onAttachedToWindow and the teardown in
     * onDetachedFromWindow; detaching while it is false does nothing.
     */
    public boolean initialized;
    public final StatusHandler stateHolder;
    public ConnectivityManager connectivityManager;
    public WifiManager wifiManager;
    public TelephonyManager telephonyManager;
    public String operatorName;
    public AudioManager audioManager;
    public SubscriptionManager subscriptionManager;
    public LocationManager locationManager;
    public final ImageView simIcon;
    public final ImageView wifiIcon;
    public final ImageView mobileIcon;
    public final ImageView gpsIcon;
    public final ImageView airplaneIcon;
    public final ImageView headsetIcon;
    public final ImageView bluetoothIcon;
    public final ImageView roamingIcon;
    public final ImageView signalIcon;
    public final TextView signalText;
    /**
     * Each receiver field is null while unregistered, so it doubles as the registered flag checked
     * by registerReceivers and unregisterReceivers.
     */
    public StatusBroadcastReceiver bluetoothReceiver;
    public StatusBroadcastReceiver batteryReceiver;
    public StatusBroadcastReceiver wifiReceiver;
    public StatusBroadcastReceiver locationReceiver;
    public StatusBroadcastReceiver headsetReceiver;
    /**
     * Created once by checkSimCard for the first active subscription and kept across detach, so a
     * reattach reuses the same subscription id.
     */
    public SignalStrengthListener phoneStateListener;
    public AnimationDrawable signalAnimation;
    /**
     * Only index 4 is used here: checkSimCard sets it as the SIM icon background when no ready
     * card is found.
     */
    public final int[] simIcons = new int[] {R.drawable.sim_3g_full, R.drawable.sim_3g_low, R.drawable.sim_3g_mid, R.drawable.sim_3g_off, R.drawable.sim_card_nav};
    /**
     * Indexed by the Wi-Fi level 0 to 3 from updateWifiSignal; for example, level 2 selects
     * wifi_signal_2.
     */
    public final int[] wifiSignalIcons = new int[] {R.drawable.wifi_signal_0, R.drawable.wifi_signal_1, R.drawable.wifi_signal_2, R.drawable.wifi_signal_3};
    public final int[] statusIcons = new int[] {R.drawable.status_roaming, R.drawable.status_stereo_headset, R.drawable.status_headset, R.drawable.status_airplane, R.drawable.status_battery, R.drawable.status_location, R.drawable.status_bluetooth, R.drawable.status_wifi};

    public StatusBarView(Context context) {
        super(context, null, 0);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View statusBarView;

        if (DeviceHelper.isTe300kDevice()){
           // Inflated without a parent and then added below as this layout's only child. A view id
           // missing from the chosen layout leaves its field null, which some methods check for.
           statusBarView = inflater.inflate(R.layout.statusbar_300k_shell, null, false);
        }else{
           statusBarView = inflater.inflate(R.layout.statusbar_shell, null, false);
        }

        this.simIcon = (ImageView) statusBarView.findViewById(R.id.sim_1_icon);
        this.wifiIcon = (ImageView) statusBarView.findViewById(R.id.wifi_icon);
        this.mobileIcon = (ImageView) statusBarView.findViewById(R.id.mobile_icon);
        this.gpsIcon = (ImageView) statusBarView.findViewById(R.id.gps_icon);
        this.airplaneIcon = (ImageView) statusBarView.findViewById(R.id.airplane_mode_icon);
        this.headsetIcon = (ImageView) statusBarView.findViewById(R.id.headset_icon);
        this.bluetoothIcon = (ImageView) statusBarView.findViewById(R.id.bluetooth_icon);
        this.signalIcon = (ImageView) statusBarView.findViewById(R.id.signal_icon);
        this.signalText = (TextView) statusBarView.findViewById(R.id.sim_1_text);
        this.roamingIcon = (ImageView) statusBarView.findViewById(R.id.roaming_icon);
        addView(statusBarView);
        this.stateHolder = new StatusHandler();

        if(connectivityManager == null){
           connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        // The mobile-data icon starts visible only when CallStateHandler reports mobile data on;
        // onAttachedToWindow reads this again on first attach.
        boolean mobileDataState = CallStateHandler.isMobileDataEnabled(context);
        this.mobileIcon.setVisibility(mobileDataState ? View.VISIBLE : View.GONE);
    }

    public void checkSimCard(Context context1) {
       boolean isSimCardExist = false;
       ImageView simIconView = simIcon;
       Log.i("SystemStatusBar", "checkSimCard 检测Sim卡1");
       // The operator name is read only when the manager is first fetched, so later calls do not
       // refresh it.
       if (telephonyManager==null) {
            telephonyManager = (TelephonyManager) context1.getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = telephonyManager.getNetworkOperatorName();
        }

        // The getSimState(int) overload is looked up by reflection on each call. If the lookup
        // fails the method stays null, the state stays -1 and the card counts as missing.
        Method methodGetSimState = null;
        try {
            methodGetSimState = TelephonyManager.class.getMethod("getSimState", new Class[] { Integer.TYPE });
        } catch (Exception e) {
            e.printStackTrace();
        }
        int sim_1_state = -1;
        // Below API 22 the whole subscription branch is skipped, so the state stays -1 and the
        // missing-SIM image is shown.
        if(Build.VERSION.SDK_INT >= 22){
           if(subscriptionManager==null){
              subscriptionManager = SubscriptionManager.from(context1);
           }

           // Without phone-state permission the method returns here and leaves the SIM icon as it
           // was.
           if (getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
              return;
           }

           SubscriptionInfo simInfo_1 = SimInfoHelper.getActiveSimInfo(subscriptionManager);
           Log.i("SystemStatusBar", "检测Sim卡1");
           if(simInfo_1!=null){
              Log.i("SystemStatusBar", "Sim卡1存在");
              if(phoneStateListener==null){
                 phoneStateListener = new SignalStrengthListener(this,simInfo_1.getSubscriptionId());
              }

              // Passing the same listener again replaces its event set, so repeated calls keep a
              // single signal-strength subscription.
              if (telephonyManager != null) {
                  telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
              }
              if (methodGetSimState != null) {
                try {
                    // Slot 0 is queried; any invocation error leaves the state at -1.
                    sim_1_state = (Integer) methodGetSimState.invoke(telephonyManager, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
             }
           }
        }

        // SIM state 5 means the card is ready
        if (5 == sim_1_state) {
           isSimCardExist = true;
        }
        Log.i("SystemStatusBar", "检测Sim卡1存在 isSimCardExist: " + isSimCardExist);
        // The icon is always made visible, and only a missing card changes its image, so for state
        // 5 the current background stays.
        if (simIconView != null) {
           simIconView.setVisibility(View.VISIBLE);
           if (!isSimCardExist) {
               simIconView.setBackgroundResource(simIcons[4]);
           }
        }

        Log.i("SystemStatusBar", "isSimCardExist:" + isSimCardExist);

    }

    public void updateWifiIcon(Context context) {
            if(connectivityManager == null){
           connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // Decides on the Wi-Fi network's connected flag, not on whether Wi-Fi is enabled, so an
        // enabled but unconnected radio hides the icon.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            Log.d("SystemStatusBar", "wifi连接上，显示");
            wifiIcon.setVisibility(View.VISIBLE);
            updateWifiSignal(context);
        } else {
            Log.d("SystemStatusBar", "wifi未连接上，隐藏");
            wifiIcon.setVisibility(View.GONE);
        }
    }

    public void registerReceivers(Context context) {
        // audioManager is filled here because onAttachedToWindow reads it for the headset icon
        // right after calling this method.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Each receiver is built and registered only if its field is null, so repeated calls never
        // register a second copy. The int argument differs per receiver: 0 Bluetooth, 2 headset, 3
        // battery, 4 Wi-Fi, 1 location.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new StatusBroadcastReceiver(this, 0);
            IntentFilter IntentFilter = new IntentFilter();
            IntentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            IntentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            IntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            context.registerReceiver(this.bluetoothReceiver, IntentFilter);
        }

        if (headsetReceiver == null) {
            headsetReceiver = new StatusBroadcastReceiver(this, 2);
            IntentFilter IntentFilter = new IntentFilter();
            IntentFilter.addAction("android.intent.action.HEADSET_PLUG");
            context.registerReceiver(this.headsetReceiver, IntentFilter);
        }

        if (batteryReceiver == null) {
            batteryReceiver = new StatusBroadcastReceiver(this, 3);
            IntentFilter IntentFilter = new IntentFilter();
            IntentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            context.registerReceiver(this.batteryReceiver, IntentFilter);
        }

        if (wifiReceiver == null) {
            wifiReceiver = new StatusBroadcastReceiver(this, 4);
            IntentFilter IntentFilter = new IntentFilter();
            IntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            IntentFilter.addAction("android.net.wifi.RSSI_CHANGED");
            IntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(wifiReceiver, IntentFilter);
            // Syncs the Wi-Fi icon once at registration instead of waiting for the first
            // broadcast.
            updateWifiIcon(context);
        }
        Context context1 = getContext();
        if (locationManager == null) {
           locationManager = (LocationManager) context1.getSystemService(Context.LOCATION_SERVICE);
        }
        // GPS visibility is refreshed on every call, unlike the guarded receiver setup around it.
        boolean isEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        gpsIcon.setVisibility(isEnabled ? View.VISIBLE : View.GONE);

        if (locationReceiver == null) {
            locationReceiver = new StatusBroadcastReceiver(this, 1);
            IntentFilter IntentFilter = new IntentFilter();
            IntentFilter.addAction("android.location.PROVIDERS_CHANGED");
            context.registerReceiver(locationReceiver, IntentFilter);
        }
    }

    public void unregisterReceivers(Context context) {
        if (bluetoothReceiver != null) {
            // Each field is nulled after unregistering so that a later registerReceivers registers
            // afresh. The context must be the one used for registering; here it is, since
            // getContext() returns the constructor's context.
            context.unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }

        if (wifiReceiver != null) {
            context.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }

        if (locationReceiver != null) {
            context.unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }

        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    public void updateWifiSignal(final Context context) {
        if (wifiManager == null) {
            // Fetched from the application context and cached for later calls.
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        //RSSI (Received Signal Strength Indication)
        int rssi = info.getRssi();
        // Four levels give 0 to 3, and a null BSSID (no association) forces 0. The range check
        // keeps the array index valid.
        int level = (info.getBSSID() != null) ? wifiManager.calculateSignalLevel(rssi, 4) : 0;
        if (level >= 0 && level <=3) {
            wifiIcon.setBackgroundResource(wifiSignalIcons[level]);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context context1 = this.context;

        // Runs on every attach. The first-time block then calls it again with the same context,
        // and since all receivers are set by then, that second call only refreshes the GPS icon.
        registerReceivers(context1);

        if (!this.initialized) {
            Log.d("SystemStatusBar", "init onAttachedToWindow");
            registerReceivers(getContext());
            checkSimCard(getContext());
            // A setting value of 1 shows the airplane icon; when the setting is missing it
            // defaults to 0.
            int isAirplaneMode = Settings.System.getInt(context1.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
            airplaneIcon.setVisibility(isAirplaneMode == 1? View.VISIBLE : View.GONE);
            // Relies on audioManager having been set by registerReceivers just above.
            headsetIcon.setVisibility(audioManager.isWiredHeadsetOn() ? View.VISIBLE : View.GONE);
            WifiManager localWifiManager = (WifiManager) context1.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Sets visibility from the enabled state, which overrides the connected-based result
            // of updateWifiIcon from registration until the next Wi-Fi broadcast.
            wifiIcon.setVisibility(localWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ? View.VISIBLE : View.GONE);
            boolean mobileDataState = CallStateHandler.isMobileDataEnabled(context1);
            mobileIcon.setVisibility(mobileDataState ? View.VISIBLE : View.GONE);

            this.initialized = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.initialized) {
            unregisterReceivers(this.context);
            // Stops signal-strength callbacks; the listener object itself is kept for the next
            // checkSimCard.
            if (telephonyManager != null && phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            // Cleared so that the next attach runs the full setup again.
            this.initialized = false;
        }
    }
}
