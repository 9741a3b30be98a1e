/*
 * One receiver class whose mode, fixed at construction, picks which status bar broadcasts it
 * handles. Most modes read what they need from the intent and post a task to
 * statusBar.stateHolder, which changes the views: GattTask for mode 0, GpsIconUpdater for 1,
 * BatteryIconUpdater for 3, and StatusBarUpdater for any other value. Mode 2 changes the headset
 * icon directly inside onReceive.
 */
package app.statusview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;

import com.bridavel.R;

import ble.GattTask;

public final class StatusBroadcastReceiver extends BroadcastReceiver {
    public final StatusBarView statusBar;
    public final int mode;

    public StatusBroadcastReceiver(final StatusBarView statusBar, final int mode) {
        super();
        this.mode = mode;
        this.statusBar = statusBar;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        switch (mode) {
            case 0: {
                final String action = intent.getAction();
                statusBar.stateHolder.post(new GattTask(1, this, action));
                break;
            }
            case 1: {
                // Other actions are ignored. The intent's action must not be null here.
                if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
                    // The LocationManager is fetched once and cached on the status bar for later
                    // broadcasts.
                    if (statusBar.locationManager == null) {
                        // Acquire a reference to the system Location Manager
                        statusBar.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    }
                    final boolean providerEnabled = statusBar.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    statusBar.stateHolder.post(new GpsIconUpdater(this, providerEnabled));
                    break;
                }
                break;
            }
            case 2: {
                // handles headset plug/unplug events
                final String action = intent.getAction();
                if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                    final int state = intent.getIntExtra("state", -1);
                    Log.d("SystemStatusBar", "headset state:" + state);
                    // State 1 shows the icon and 0 hides it. Any other value, including -1 when
                    // the extra is missing, leaves the icon as it was.
                    if (state != 0) {
                        if (state == 1) {
                            statusBar.headsetIcon.setVisibility(View.VISIBLE);
                            statusBar.headsetIcon.setBackgroundResource(R.drawable.broadcast_multiparty_mobile_connection_unknown);
                        }
                    } else {
                        statusBar.headsetIcon.setVisibility(View.GONE);
                    }
                    break;
                }
                break;
            }
            case 3: {
                final String action = intent.getAction();
                Log.d("SystemStatusBar", "action = " + action);
                final int level = intent.getIntExtra("level", -1);
                final int scale = intent.getIntExtra("scale", -1);
                final int status = intent.getIntExtra("status", -1);
                // Level 45 with scale 100 gives 0.45. If both extras are missing, -1 / -1 gives
                // 1.0, and a scale of 0 gives infinity or NaN.
                final float batteryPct = level / (float) scale;
                Log.d("SystemStatusBar", "batteryPct  = " + batteryPct);
                statusBar.stateHolder.post(new BatteryIconUpdater(this, batteryPct, status));
                break;
            }
            default: {
                final String action = intent.getAction();
                // The intent and context are passed along so the task can read more than the
                // action.
                statusBar.stateHolder.post(new StatusBarUpdater(this, action, intent, context));
                break;
            }
        }
    }
}
