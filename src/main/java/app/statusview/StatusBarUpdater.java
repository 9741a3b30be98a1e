/*
 * Applies one network broadcast to the status bar view held by its receiver. The action string
 * picks the branch: a Wi-Fi on/off change, a connectivity change or a signal-strength change. Each
 * branch shows, hides or redraws the Wi-Fi icon through StatusBarView's helpers, and some also
 * recheck the SIM icon. Because run() touches views, it belongs on the UI thread.
 */
package app.statusview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public final class StatusBarUpdater implements Runnable {

    /**
     * The view updated is this receiver's statusBar field, read when run() executes rather than at
     * construction.
     */
    public final StatusBroadcastReceiver owner;
    public final String action;
    public final Intent intent;
    public final Context context;

    public StatusBarUpdater(StatusBroadcastReceiver owner, String action, Intent intent,
                            Context context) {
        this.owner = owner;
        this.action = action;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        int wifiState;

        StatusBarView statusBar = owner.statusBar;
        switch (action) {
            case "android.net.wifi.WIFI_STATE_CHANGED":
                // A missing extra yields -1, which matches no case and changes nothing, as do the
                // enabling, disabling and unknown states.
                wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                Log.d("SystemStatusBar", "wifi state =" + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        // On enable the SIM text is hidden, and updateWifiIcon shows the icon only
                        // if Wi-Fi is already connected, so enabling alone may leave it hidden.
                        View signalText = statusBar.signalText;
                        if (signalText != null) {
                            signalText.setVisibility(View.GONE);
                        }
                        statusBar.updateWifiIcon(context);
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d("SystemStatusBar", "wifi disabled !!! WiFi图标消失");
                        statusBar.checkSimCard(context);
                        ImageView wifiIconDisable = statusBar.wifiIcon;
                        if (wifiIconDisable != null) {
                            wifiIconDisable.setVisibility(View.GONE);
                        }
                        break;
                }
                break;

            case "android.net.conn.CONNECTIVITY_CHANGE":
                // The manager is cached on the view, so updateWifiIcon and later broadcasts reuse
                // it.
                if (statusBar.connectivityManager == null) {
                    statusBar.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                NetworkInfo wifiInfo = statusBar.connectivityManager.getActiveNetworkInfo();
                Log.d("SystemStatusBar", "CONNECTIVITY_CHANGE 网络发生变化。");
                statusBar.checkSimCard(context);
                // No active network, or an unavailable one, hides the Wi-Fi icon the same way a
                // non-Wi-Fi network does below.
                if (wifiInfo != null && wifiInfo.isAvailable()) {
                    switch (wifiInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            Log.d("SystemStatusBar", "wifi已连接");
                            statusBar.wifiIcon.setVisibility(View.VISIBLE);
                            statusBar.updateWifiSignal(context);
                            break;

                        default:
                            ImageView wifiIcon = statusBar.wifiIcon;
                            if (wifiIcon != null) {
                                wifiIcon.setVisibility(View.GONE);
                            }
                            break;
                    }
                } else {
                    ImageView wifiIcon = statusBar.wifiIcon;
                    if (wifiIcon != null) {
                        wifiIcon.setVisibility(View.GONE);
                    }
                }
                break;

            case "android.net.wifi.RSSI_CHANGED":
                Log.d("SystemStatusBar", "wifi rssi changed");
                // Only the level image changes here; visibility is left to the other two actions.
                statusBar.updateWifiSignal(context);
                break;
        }
    }
}
