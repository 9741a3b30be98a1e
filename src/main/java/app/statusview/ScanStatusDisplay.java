/*
 * Builds the scan status panel and keeps it in step with app events, all through static state.
 * createPanel must run before setScanning or any update, because it creates the labels those use.
 * It registers the singleton instance with five dispatchers, and each event is posted to handler
 * as a StatusUpdateTask with mode 2. buildStatusText makes the status line from the current user's
 * contact email and the connection state, and a VolumeObserver created on the first call shares
 * the same handler.
 */
package app.statusview;

import app.codec.ProtocolCodes;
import app.settings.AppSettings;
import app.welsafen.ContactInfo;
import app.ui.KeyEventReceiver;
import app.ui.PocBridgeManager;
import app.ui.SelectedItem;
import device.hardware.DeviceHelper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;

import java.util.UUID;

import app.events.EventListener;

// Scan status display state and its status text
public final class ScanStatusDisplay implements EventListener {
    public static final KeyEventReceiver lock = new KeyEventReceiver(4);
    /**
     * Bound to the Looper of the thread that loads this class. The event posts and the
     * VolumeObserver callbacks both run there.
     */
    public static final Handler handler = new Handler();
    public static final ScanStatusDisplay instance = new ScanStatusDisplay();
    public static UUID emptyId = UUID.fromString("00000000-0000-0000-0000-000000000000");
    public static MainActivity activity = null;
    public static StatusBarView statusBar = null;
    public static FrameLayout panel = null;
    public static TextView headerText = null;
    public static TextView scanLabel = null;
    public static TextView footerText = null;
    public static PocBridgeManager scanState = null;
    public static long timestamp = 0;
    public static boolean scanActive = false, scanPaused = false;

    public static VolumeObserver volumeObserver = null;

    // Builds the scan status panel on the main screen: the status strip, the title, the scan label
    // and the status line. The knob and scan keys drive it on every device, so it takes a place of
    // its own at the top of the main screen's column, above the menu row, and covers nothing.
    public static void createPanel() {
        activity = DeviceHelper.mainActivity;
        panel = new FrameLayout(DeviceHelper.applicationContext);
        panel.setBackgroundColor(panel.getResources().getColor(R.color.dashboardbg));
        // The panel goes into the tab host's parent at index 0, with full width and wrapped
        // height, so it stacks above the tab host instead of overlaying it.
        ViewGroup column = (ViewGroup) activity.getTabHost().getParent();
        column.addView(panel, 0, new LinearLayout.LayoutParams(-1, -2));

        // Added first, so the labels later added to the same frame are drawn over it.
        statusBar = new StatusBarView(DeviceHelper.applicationContext);
        panel.addView(statusBar);
        headerText = addLabel(15.0f, 30);
        scanLabel = addLabel(12.0f, 55);
        footerText = addLabel(12.0f, 75);

        // Register for the events the panel shows
        BridaVelSystem.notificationDispatcher.addListener(instance);
        BridaVelSystem.stateDispatcher.addListener(instance);
        BridaVelSystem.statusEvents.addListener(instance);
        BridaVelSystem.alarmDispatcher.addListener(instance);
        BridaVelSystem.alarmClearedDispatcher.addListener(instance);

        // A music volume change plays notification 7 (one observer per process)
        if (volumeObserver == null) {
            AudioManager audioManager = (AudioManager) DeviceHelper.applicationContext.getSystemService(Context.AUDIO_SERVICE);
            volumeObserver = new VolumeObserver(handler, audioManager, instance);
            // Watches every system setting and its descendant URIs. VolumeObserver narrows these
            // down to real music volume changes.
            DeviceHelper.applicationContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }

        headerText.setText(AppSettings.getIdleTitle());
        footerText.setText(buildStatusText());
    }

    /**
     * Labels share the frame, so their top padding (30, 55, 75) sets their rows. panel must
     * already exist.
     */
    private static TextView addLabel(float size, int top) {
        TextView label = new TextView(DeviceHelper.applicationContext);
        label.setTextColor(label.getResources().getColor(R.color.white));
        label.setTextSize(size);
        label.setGravity(1);
        label.setLayoutParams(new ViewGroup.MarginLayoutParams(-1, -2));
        label.setPadding(0, top, 0, 0);
        panel.addView(label);
        return label;
    }

    public static void setScanning(boolean inProgress) {
        String statusText = "";
        // false clears the label's text rather than hiding the label.
        if (inProgress) {
            statusText = "Scanning";
        }
        scanLabel.setText((CharSequence)statusText);
    }

    @Override
    public void OnEvent(Object source, Object data) {
        // Posting moves the work off the dispatcher's thread. Mode 2 separates these updates from
        // OverlayHud's mode 1.
        handler.post(new StatusUpdateTask(data, 2));
    }

    public static String buildStatusText() {
        final SelectedItem selectedItem = BridaVelSystem.currentUser;
        String displayName = "";
        if (selectedItem != null) {
            displayName = selectedItem.name;
        }

        // Prefer the entry of the active account
        String email;
        // Any failure falls back to the display name, such as no current user or no contact stored
        // under its id. The display name is empty when there is no user.
        try {
            final int activeAccountId = BridaVelSystem.currentUser.id;
            email = ((ContactInfo) BridaVelSystem.dataStore.contacts.get(activeAccountId)).email;
        }
        catch (Exception ex) {
            email = displayName;
        }

        String connStatus;
        if (BridaVelSystem.isConnected()) {
            connStatus = DeviceHelper.broadcastContext.getResources().getString(R.string.status_connected_vpn);
        } else {
            connStatus = DeviceHelper.broadcastContext.getResources().getString(R.string.status_disconnected_vpn);
        }
        // The email and a space go to ProtocolCodes.builderOf, and the connection text is appended
        // to the result.
        return ProtocolCodes.builderOf(email, " ").append(connStatus).toString();
    }
}
