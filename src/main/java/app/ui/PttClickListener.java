/*
 * Dispatches clicks on the PTT panel by action code. Code 0 resets and hangs up the current call,
 * and 1 hides the panel and expands the bottom PTT button. Code 2 toggles whether the panel's
 * group is enabled, 3 selects that group, and any other code adds a dialpad to the panel. Each
 * branch reads the call or group ids held by PTTLayout.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.bridavel.BridaVelSystem;
import com.bridavel.PTTLayout;
import com.bridavel.R;
import com.bridavel.views.DialpadControl;
import com.bridavel.views.TabBottomButton;

import app.welsafen.TourRecord;
import device.hardware.DeviceHelper;

import java.util.UUID;

public final class PttClickListener implements View.OnClickListener {

    public final int action;

    public final PTTLayout layout;

    public PttClickListener(final PTTLayout layout, final int action) {
        this.action = action;
        this.layout = layout;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                final PTTLayout layout1 = this.layout;
                // resetPtt runs even when no call is active; the hang-up, update and idle view
                // follow only when callId is set.
                layout1.resetPtt();
                final UUID callId = layout1.callId;
                if (callId != null) {
                    BridaVelSystem.hangUp(callId);
                    DeviceHelper.postSubscriberUpdate(layout1.peerId, layout1.updateType);
                    layout1.showIdle(true);
                }
                break;
            }

            case 1: {
                // The layout's context is cast to Activity to find the bottom button, so the
                // layout must belong to an Activity.
                final View layoutView = this.layout;
                layoutView.setVisibility(View.GONE);
                DeviceHelper.setKeepScreenOn(false);
                ((TabBottomButton) ((Activity) layoutView.getContext())
                        .findViewById(R.id.BottomButtonPTT)).expand();
                break;
            }
            case 2:
                final PTTLayout layout2 = this.layout;
                // Nothing happens when the layout has no groupId or the group is not in the data
                // store.
                final TourRecord t = ((layout2.groupId != null) ? ((TourRecord) BridaVelSystem.dataStore.groups.get(layout2.groupId)) : null);
                if (t != null) {
                    final PTTLayout layout3 = this.layout;
                    // Disabling passes false to setMuted and enabling passes true. The call
                    // manager is told only when a session exists, while the local enabled flag
                    // always changes.
                    if (t.enabled) {
                        t.enabled = false;
                        if (BridaVelSystem.session != null) {
                            BridaVelSystem.session.callManager.disable(t);
                        }
                        DeviceHelper.getHelper().setMuted(layout3.groupId, false);
                    } else {
                        t.enabled = true;
                        if (BridaVelSystem.session != null) {
                            BridaVelSystem.session.callManager.enable(t);
                        }
                        DeviceHelper.getHelper().setMuted(layout3.groupId, true);
                    }
                    this.layout.refresh();
                    final PTTLayout layout4 = this.layout;
                    DeviceHelper.postSubscriberUpdate(layout4.groupId, layout4.updateType);
                }
                break;
            case 3:
                BridaVelSystem.selectGroup(this.layout.groupId);
                break;

            default:
                // A new dialpad is inflated on each click and appended to the layout.
                this.layout.addView((DialpadControl) ((LayoutInflater) this.layout.getContext().getSystemService("layout_inflater")).inflate(R.layout.dialpad, null));
                break;

        }
    }
}
