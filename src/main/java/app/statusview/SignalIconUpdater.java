/*
 * Updates the SIM signal icon and the network generation label on the status bar, as a task posted
 * after SignalStrengthListener reports a level. The level picks one of four simIcons drawables.
 * The label text comes from the active mobile network's subtype, and the label is hidden when
 * mobile data is off, the type is unknown, or the active network is Wi-Fi. Nothing happens if
 * simIcon is missing, and the label is left alone if connectivityManager or signalText is null.
 */
package app.statusview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

public final class SignalIconUpdater implements Runnable
{
    public final SignalStrengthListener listener;
    public final int signalLevel;
    
    public SignalIconUpdater(final SignalStrengthListener listener, final int signalLevel) {
        this.listener = listener;
        this.signalLevel = signalLevel;
    }
    
    @Override
    public void run() {
        final ImageView simIcon = listener.statusBar.simIcon;
        if (simIcon != null) {
            final int signalLevel = this.signalLevel;
        final int[] simIcons = listener.statusBar.simIcons;
        // Levels of 0 and below, including the -1 used when the level cannot be read, show
        // simIcons[0] without touching visibility. Levels 1 to 4 map to index level minus 1, and 5
        // shares index 3, so levels 4 and 5 both show simIcons[3].
        if (signalLevel <= 0) {
            simIcon.setBackgroundResource(simIcons[0]);
        }
        else if (signalLevel == 5) {
            simIcon.setVisibility(View.VISIBLE);
            listener.statusBar.simIcon.setBackgroundResource(simIcons[3]);
        }
        else {
            simIcon.setVisibility(View.VISIBLE);
            listener.statusBar.simIcon.setBackgroundResource(simIcons[signalLevel - 1]);
        }
        final Context context = listener.statusBar.getContext();
        String networkType = "";
        if (listener.statusBar.connectivityManager != null) {
            final NetworkInfo activeNetworkInfo = listener.statusBar.connectivityManager.getActiveNetworkInfo();
            subtype: {
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    // Type 0 is TYPE_MOBILE; any other network type leaves networkType empty.
                    if (activeNetworkInfo.getType() == 0) {
                        switch (activeNetworkInfo.getSubtype()) {
                            // Subtypes follow TelephonyManager's NETWORK_TYPE values: 1 GPRS, 2
                            // EDGE, 4 CDMA, 7 1xRTT and 11 IDEN count as 2G.
                            case 1:
                            case 2:
                            case 4:
                            case 7:
                            case 11: {
                                networkType = "2G";
                                break subtype;
                            }
                            // UMTS, the EVDO revisions, the HSPA family and EHRPD count as 3G.
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                            case 14:
                            case 15: {
                                networkType = "3G";
                                break subtype;
                            }
                            // 13 is LTE.
                            case 13: {
                                networkType = "4G";
                                break subtype;
                            }
                            default: {
                                break subtype;
                            }
                        }
                    }
                }
            }
            Log.w("SystemStatusBar", "signalStrength :" + networkType);
            boolean mobileDataEnabled = true;
            try {
                // getMobileDataEnabled is a hidden ConnectivityManager method, so it is reached by
                // reflection. If that fails, mobile data is taken to be on.
                final Method declaredMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled", (Class<?>[])new Class[0]);
                declaredMethod.setAccessible(true);
                mobileDataEnabled = (boolean) declaredMethod.invoke((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), new Object[0]);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            if (listener.statusBar.signalText == null) {
                return;
            }
            if (!mobileDataEnabled) {
                listener.statusBar.signalText.setVisibility(View.GONE);
            }
            else if (TextUtils.isEmpty(networkType)) {
                listener.statusBar.signalText.setVisibility(View.GONE);
            }
            else {
                listener.statusBar.signalText.setVisibility(View.VISIBLE);
                listener.statusBar.signalText.setText(networkType);
            }
            // Type 1 is TYPE_WIFI. This check runs last, so it hides the label on Wi-Fi whatever
            // the checks above decided.
            if (activeNetworkInfo != null && activeNetworkInfo.getType() == 1) {
                listener.statusBar.signalText.setVisibility(View.GONE);
            }
        }
        }
    }
}
