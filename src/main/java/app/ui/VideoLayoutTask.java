/*
 * Runs posted UI work for a video layout, chosen by a fixed kind. Kind 0 releases the push-to-talk
 * button and refreshes the buttons, and kind 1 repositions the control strip, buttons and status
 * text for the current window shape and rotation. Kind 2 keeps the video view's screen on, and any
 * other kind refreshes the layout under the layout's lock when a camera is active. Kind 1 reads
 * the layout's views, margin and rotation fields and the static current session, then writes new
 * layout parameters back to the views.
 */
package app.ui;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bridavel.R;
import com.bridavel.VideoLayout;
import com.bridavel.views.DialogButton;

public final class VideoLayoutTask implements Runnable {

    public final int kind;
    public final VideoLayout layout;

    public VideoLayoutTask(VideoLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                // Clearing pressed before updateButtons makes the refresh draw the released state.
                this.layout.pttButton.pressed = false;
                this.layout.updateButtons();
                break;
            case 1:
                VideoLayout videoLayout = this.layout;
                // Kind 1 does nothing until the left frame exists.
                if(videoLayout.leftFrame != null){

                    // The margin is read from resources once; 0 means it has not been loaded yet.
                    if(videoLayout.margin == 0){
                        videoLayout.margin = (int)videoLayout.getResources().getDimension(R.dimen.margin_half);
                    }

                    FrameLayout.LayoutParams hideButtonParams = (FrameLayout.LayoutParams)videoLayout.hideButton.getLayoutParams();
                    FrameLayout.LayoutParams cameraParams = (FrameLayout.LayoutParams)videoLayout.switchCameraButton.getLayoutParams();
                    FrameLayout.LayoutParams backButtonParams = (FrameLayout.LayoutParams)videoLayout.backButton.getLayoutParams();
                    FrameLayout.LayoutParams leftFrameParams = (FrameLayout.LayoutParams)videoLayout.leftFrame.getLayoutParams();
                    FrameLayout.LayoutParams rightFrameParams = (FrameLayout.LayoutParams)videoLayout.rightFrame.getLayoutParams();
                    FrameLayout.LayoutParams statusTextParams = (FrameLayout.LayoutParams)videoLayout.statusText.getLayoutParams();
                    FrameLayout.LayoutParams pttParams = (FrameLayout.LayoutParams)videoLayout.pttButton.getLayoutParams();

                    Rect visibleFrame = new Rect(0,0,0,0);
                    videoLayout.getWindowVisibleDisplayFrame(visibleFrame);

                    // Adding 4 before the modulo keeps the result non-negative when rotation is
                    // below baseRotation, assuming both are 0 to 3; e.g. rotation 1 and base 3
                    // give (1+4-3)%4=2, so 180 degrees.
                    int angle = (videoLayout.rotation + 4 - videoLayout.baseRotation) % 4 * 90;
                    int width = visibleFrame.width();
                    int height = visibleFrame.height();

                    int frameLeft;
                    int frameTop;
                    int frameWidth;
                    int frameHeight;
                    int pttLeft;
                    int pttTop;
                    int pttWidth;
                    int pttHeight;
                    // Wide window: the control strip becomes a vertical bar of margin width at the
                    // right edge, with the push-to-talk button two margins wide just left of it.
                    // Example: margin 24 and a 1280x720 frame give a 24x720 strip at x=1256 and a
                    // 48x700 button at x=1198, y=10.
                    if (width > height) {
                        videoLayout.leftFrame.setBackgroundResource(R.drawable.video_frame_split);
                        videoLayout.rightFrame.setBackgroundResource(R.drawable.video_frame_split);
                        frameWidth = videoLayout.margin;
                        frameHeight = height;
                        frameLeft = width - frameWidth;
                        frameTop = 0;
                        pttWidth = frameWidth * 2;
                        pttHeight = height - 20;
                        pttLeft = width - frameWidth * 3 - 10;
                        pttTop = 10;
                        backButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        hideButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        cameraParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        cameraParams.setMargins(0, 0, 0, frameWidth);
                        statusTextParams.gravity = Gravity.BOTTOM;
                        DisplayMetrics displayMetrics = videoLayout.context.getResources().getDisplayMetrics();

                        // The pivot is set in density-independent units and the text turned 270
                        // degrees; its width is set to the window height so that after turning it
                        // spans the bar's length.
                        videoLayout.statusText.setPivotX(displayMetrics.density * 20.0F);
                        videoLayout.statusText.setPivotY(displayMetrics.density * 3.0F);
                        videoLayout.statusText.setRotation(270.0F);
                        statusTextParams.width = height;
                    } else {
                        videoLayout.leftFrame.setBackgroundResource(R.drawable.video_frame_wide);
                        videoLayout.rightFrame.setBackgroundResource(R.drawable.video_frame_wide);
                        int margin = videoLayout.margin;
                        frameWidth = width;
                        frameHeight = margin;
                        frameLeft = 0;
                        frameTop = height - margin;
                        pttWidth = width - 20;
                        pttHeight = margin * 2;
                        pttLeft = 10;
                        pttTop = height - margin * 3 - 10;
                        backButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        hideButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                        cameraParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        cameraParams.setMargins(0, 0, margin, 0);
                        statusTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                        statusTextParams.setMargins(10, 0, 0, 0);
                        videoLayout.statusText.setRotation(0.0F);
                        statusTextParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    }

                    pttParams.setMargins(pttLeft, pttTop, 0, 0);
                    pttParams.width = pttWidth;
                    pttParams.height = pttHeight;
                    videoLayout.pttButton.setLayoutParams(pttParams);

                    // The push-to-talk button shows only when a current session exists and its
                    // type is neither 0 nor 10.
                    byte type = VideoLayout.currentSession != null ? VideoLayout.currentSession.type : 0;
                    Boolean isShowPtt = false;
                    if (type != 0) {
                        if (type == 10) {
                            isShowPtt = false;
                        } else {
                            isShowPtt = true;
                        }
                    }
                    if(isShowPtt) {
                        videoLayout.pttButton.setVisibility(View.VISIBLE);
                    } else{
                        videoLayout.pttButton.setVisibility(View.GONE);
                    }

                    // The left frame takes the computed position, and the right frame gets the
                    // same size with zero margins.
                    leftFrameParams.setMargins(frameLeft, frameTop, 0, 0);
                    leftFrameParams.width = frameWidth;
                    leftFrameParams.height = frameHeight;
                    videoLayout.leftFrame.setLayoutParams(leftFrameParams);
                    rightFrameParams.setMargins(0, 0, 0, 0);
                    rightFrameParams.width = frameWidth;
                    rightFrameParams.height = frameHeight;
                    videoLayout.rightFrame.setLayoutParams(rightFrameParams);

                    videoLayout.backButton.setLayoutParams(backButtonParams);
                    videoLayout.switchCameraButton.setLayoutParams(cameraParams);

                    // Only the icons are rotated, not the buttons, so the button layout stays
                    // fixed while the symbols follow the device angle; the back button's icon is
                    // not rotated.
                    DialogButton button = videoLayout.switchCameraButton;
                    float rotation = (float) angle;
                    View iconView = button.iconView;
                    if (iconView != null){
                        iconView.setRotation(rotation);
                    }

                    button = videoLayout.closeButton;
                    iconView = button.iconView;
                    if (iconView != null){
                        iconView.setRotation(rotation);
                    }

                    button = videoLayout.hideButton;
                    iconView = button.iconView;
                    if (iconView != null){
                        iconView.setRotation(rotation);
                    }
                    // Same visibility test as above, here choosing whether the buttons are
                    // refreshed or the status text shows the session's display name.
                    type = VideoLayout.currentSession != null ? VideoLayout.currentSession.type : 0;
                    isShowPtt = false;
                    if (type != 0) {
                        if (type == 10) {
                            isShowPtt = false;
                        } else {
                            isShowPtt = true;
                        }
                    }

                    if (isShowPtt) {
                        videoLayout.updateButtons();
                    } else if (VideoLayout.currentSession != null) {
                        videoLayout.statusText.setText(VideoLayout.currentSession.displayName);
                    }
                    // The status text's parameters are applied last, after either branch has set
                    // its gravity, width and margins.
                    videoLayout.statusText.setLayoutParams(statusTextParams);
                }

                break;
            case 2:
                this.layout.videoView.setKeepScreenOn(true);
                break;
            default:
                // updateLayout runs only while holding the layout's lock and only if a camera is
                // active; otherwise nothing happens.
                synchronized (this.layout.lock) {
                    if (this.layout.hasActiveCamera()) {
                        this.layout.updateLayout();
                    }
                    return;
                }
        }
    }
}
