/*
 * Handles clicks for two actions chosen by the constructor code. Code 0 stops the scanner preview
 * and hides its view. Any other value starts one call addressed to every known user except this
 * device.
 */
package app.ui;

import android.view.View;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;

import app.welsafen.UserStatus;

import java.util.Collection;
import java.util.UUID;
import java.util.Vector;

public final class ClickAction implements View.OnClickListener {

    /**
     * Fixed at construction: 0 selects the scanner close action, and every other value selects the
     * call-all action.
     */
    public final int action;

    public ClickAction(final int n) {
        this.action = n;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                if (MainActivity.welsaFenLayout.scanner.isPreviewActive()) {
                    MainActivity.welsaFenLayout.scanner.stopPreview();
                }
                MainActivity.welsaFenLayout.scannerView.setVisibility(View.GONE);
                break;
            }
            default: {
                final Vector<UserStatus> list = new Vector<UserStatus>();
                // Expects BridaVelSystem.session to be set. The own id is skipped, and each
                // requested id is also added to pendingIds.
                for (final UserStatus operator : (Collection<UserStatus>) BridaVelSystem.dataStore.users.values()) {
                    if (!operator.objectId.equals(BridaVelSystem.deviceUuid)) {
                        final UUID l = operator.objectId;
                        // Only the user id is filled in; the other constructor arguments are empty
                        // strings or null.
                        list.add(new UserStatus(l, null, "", "", null));
                        BridaVelSystem.pendingRequests.add(l);
                    }
                }
                // All users go into a single startCall. The list is empty when this device is the
                // only known user.
                BridaVelSystem.startCall(list, null, null, (byte) 0, 60, 0f, null);
                break;
            }
        }
    }
}
