/*
 * Builds a small status overlay for T60 devices and keeps it updated from app events.
 * createOverlay adds a fixed 128 by 68 frame over the tab host's root view with three centered
 * labels. It fills the first two with the idle title and the connection text, then subscribes the
 * singleton instance to seven dispatchers. Every event is handed to a StatusUpdateTask with mode 1
 * on uiHandler, so label changes run on that handler's thread rather than the dispatcher's.
 */
package app.statusview;

import app.settings.AppSettings;
import device.hardware.DeviceHelper;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;

import java.util.UUID;

import app.events.EventListener;

public final class OverlayHud implements EventListener {
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that initializes
     * this class.
     */
    public static final Handler uiHandler = new Handler();
    public static final OverlayHud instance = new OverlayHud();
    public static UUID emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
    public static MainActivity activity;
    public static FrameLayout overlayLayout;
    public static TextView primaryLabel, secondaryLabel, tertiaryLabel;

    // Show persistent status overlay
    public static void createOverlay() {
        // On other devices this returns before any static field is set, so the labels stay null.
        if (!DeviceHelper.isT60Device()) return;
        activity = DeviceHelper.mainActivity;
        // 5 is ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, so the orientation no longer follows the
        // sensor.
        activity.setRequestedOrientation(5); 

        // Width and height are in pixels. They are FrameLayout params because the root view is
        // cast to FrameLayout.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(128, 68);
        overlayLayout = new FrameLayout(DeviceHelper.applicationContext);
        overlayLayout.setBackgroundColor(overlayLayout.getResources().getColor(R.color.dashboardbg));

        FrameLayout rootViewLayout = (FrameLayout) activity.getTabHost().getRootView();
        rootViewLayout.addView(overlayLayout, layoutParams);

        // Primary label
        primaryLabel = new TextView(DeviceHelper.applicationContext);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The three labels share one frame, so only
        // their top padding (20, 45, 5) separates them, and the tertiary label sits highest.
        final ViewGroup.MarginLayoutParams primaryParams = new ViewGroup.MarginLayoutParams(-1, -2);
        primaryLabel.setTextColor(primaryLabel.getResources().getColor(R.color.white));
        primaryLabel.setTextSize(15.0f);
        // Gravity 1 is CENTER_HORIZONTAL.
        primaryLabel.setGravity(1);
        primaryLabel.setLayoutParams(primaryParams);
        primaryLabel.setPadding(0, 20, 0, 0);
        overlayLayout.addView(primaryLabel);

        // Secondary label (connection status)
        secondaryLabel = new TextView(DeviceHelper.applicationContext);
        final ViewGroup.MarginLayoutParams secondaryParams = new ViewGroup.MarginLayoutParams(-1, -2);
        secondaryLabel.setTextColor(secondaryLabel.getResources().getColor(R.color.white));
        secondaryLabel.setTextSize(12.0f);
        secondaryLabel.setGravity(1);
        secondaryLabel.setLayoutParams(secondaryParams);
        secondaryLabel.setPadding(0, 45, 0, 0);
        overlayLayout.addView(secondaryLabel);

        // Tertiary label
        tertiaryLabel = new TextView(DeviceHelper.applicationContext);
        final ViewGroup.MarginLayoutParams tertiaryParams = new ViewGroup.MarginLayoutParams(-1, -2);
        tertiaryLabel.setTextColor(secondaryLabel.getResources().getColor(R.color.white));
        tertiaryLabel.setTextSize(14.0f);
        tertiaryLabel.setGravity(1);
        tertiaryLabel.setLayoutParams(tertiaryParams);
        tertiaryLabel.setPadding(0, 5, 0, 0);
        overlayLayout.addView(tertiaryLabel);

        // Register for event callbacks
        BridaVelSystem.stateDispatcher.addListener(instance);
        // A second createOverlay call would add a second frame and register the same instance with
        // each dispatcher again.
        BridaVelSystem.notificationDispatcher.addListener(instance);
        BridaVelSystem.userChangedEvent.addListener(instance);
        BridaVelSystem.statusEvents.addListener(instance);
        BridaVelSystem.settingsChangedEvent.addListener(instance);
        BridaVelSystem.alarmDispatcher.addListener(instance);
        BridaVelSystem.alarmClearedDispatcher.addListener(instance);

        primaryLabel.setText(AppSettings.getIdleTitle());
        String connStatus = BridaVelSystem.isConnected()
                ? DeviceHelper.broadcastContext.getResources().getString(R.string.status_connected_vpn)
                : DeviceHelper.broadcastContext.getResources().getString(R.string.status_disconnected_vpn);
        secondaryLabel.setText(connStatus);
    }

    @Override
    public void OnEvent(Object sender, Object data) {
        // Called on the dispatching thread, and only the data is passed on. Mode 1 separates these
        // updates from ScanStatusDisplay's, which post the same task with mode 2.
        uiHandler.post(new StatusUpdateTask(data, 1));
    }
}
