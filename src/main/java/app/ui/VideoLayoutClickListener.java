/*
 * Dispatches clicks on the video screen's buttons by a fixed kind. Kind 0 hides the video frame
 * and restores the tab and screen settings, 1 asks the layout to close, and 2 toggles sending
 * camera video for the current call. Any other kind switches between the front and back camera.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import app.fleet.call.ActiveCall;
import app.fleet.call.CallManager2;
import app.welsafen.ClientSession;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.VideoLayout;
import com.bridavel.views.TabBottomButton;
import device.hardware.DeviceHelper;

import java.util.Objects;

public final class VideoLayoutClickListener implements View.OnClickListener {

    public final int kind;
    public final VideoLayout layout;

    public VideoLayoutClickListener(VideoLayout videoLayout, int kind) {
        this.kind = kind;
        this.layout = videoLayout;
    }

    public final void onClick(final View view) {
        switch (this.kind) {
            case 0:
                // Hides the video frame, expands the video tab button in the hosting activity, and
                // turns off forced orientation and keep-screen-on.
                View videoLayout = layout;
                ((FrameLayout) videoLayout.findViewById(R.id.videoLayout)).setVisibility(View.GONE);
                ((TabBottomButton) ((Activity) videoLayout.getContext()).findViewById(R.id.video_button)).expand();
                DeviceHelper.setScreenOrientation((Activity) videoLayout.getContext(), false);
                DeviceHelper.setKeepScreenOn(false);
                break;
            case 1:
                this.layout.requestClose();
                break;
            case 2:
                VideoLayout videoLayout1 = this.layout;
                // The autoStart flag is flipped and the button icon changed before any call work,
                // so the icon follows the flag even when there is no current call.
                if (videoLayout1.autoStart) {
                    videoLayout1.autoStart = false;
                    videoLayout1.switchCameraButton.setImage(R.drawable.ic_camera_send_on);
                    ActiveCall call = VideoLayout.currentSession;
                    if (call != null) {
                        ClientSession session = BridaVelSystem.session;
                        if (session != null) {
                            CallManager2 callManager2 = session.callManager;
                            // Holding the manager's lock keeps the unmute, the control request and
                            // the state update together for other code that locks the same
                            // manager.
                            synchronized (callManager2) {
                                call.muted = false;
                                ClientSession session2 = callManager2.session;
                                // Throws NullPointerException if the session has no send queue,
                                // after muted was already cleared.
                                Objects.requireNonNull(session2.sendQueue);
                                Boolean value = false;
                                // The counterpart of enableVideo: CALL_CONTROL {Control 2, Param 0}.
                                callManager2.sendControlRequest(call.callId, 2, 0);
                                callManager2.updateCallState(value);
                            }
                        }
                    }
                } else {
                    videoLayout1.autoStart = true;
                    videoLayout1.switchCameraButton.setImage(R.drawable.ic_camera_send_off);
                    ActiveCall call = VideoLayout.currentSession;
                    if (call != null) {
                        BridaVelSystem.enableVideo(call);
                        videoLayout1.start();
                    }
                }
                break;
            default:
                // Static, so the flip applies to every video layout; the preview is restarted
                // right after it.
                VideoLayout.useFrontCamera = !VideoLayout.useFrontCamera;
                layout.startPreview();
                break;
        }
    }
}
