package app.statusview;

import app.codec.ProtocolCodes;
import app.welsafen.ContactInfo;
import app.ui.KeyEventReceiver;
import app.ui.PocBridgeManager;
import app.ui.SelectedItem;
import device.hardware.DeviceHelper;

import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;

import java.util.UUID;

import app.events.EventListener;

// Scan status display state and its status text
public final class ScanStatusDisplay implements EventListener {
    public static final KeyEventReceiver lock = new KeyEventReceiver(4);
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

    public static void setScanning(boolean inProgress) {
        String statusText = "";
        if (inProgress) {
            statusText = "Scanning";
        }
        scanLabel.setText((CharSequence)statusText);
    }

    @Override
    public void OnEvent(Object source, Object data) {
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
        return ProtocolCodes.builderOf(email, " ").append(connStatus).toString();
    }
}
