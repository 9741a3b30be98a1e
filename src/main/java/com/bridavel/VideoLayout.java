package com.bridavel;

import app.ui.VideoLayoutTask;
import app.ui.VideoLayoutClickListener;
import app.ui.AppLog;
import app.ui.RotationTracker;

import app.welsafen.ClientSession;
import app.welsafen.TourRecord;
import app.welsafen.UserStatus;

import app.fleet.call.ActiveCall;
import app.fleet.call.ConferenceCall;

import app.events.CallRemovedEvent;
import app.events.CallEvent;
import app.events.CallEvent2;
import app.events.EventListener;
import app.events.RotationEvent;

import app.settings.AppSettings;

import app.media.LayoutListener;
import app.media.ConfigLayoutPair;
import app.media.ConfigLayoutRecord;
import app.media.LayoutPlanner;
import app.media.PreviewFormat;
import app.media.LayoutRect;

import app.audio.VideoReader;

import fleet.dispatch.EventTask;

import device.hardware.DeviceHelper;
import device.hardware.BleUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridavel.client.audiovideo.VideoManager;
import com.bridavel.video.SDLView;
import com.bridavel.video.VideoCamera;
import com.bridavel.video.VideoConfig;
import com.bridavel.views.DialogButton;
import com.bridavel.views.PTTButton;

import java.util.UUID;

/**
 * Video host view. While attached it listens to call, session, connection, conference and rotation
 * events; it opens the camera, builds a layout buffer for the current orientation and writes it to
 * the native video subsystem.
 */
public class VideoLayout extends FrameLayout implements LayoutListener, EventListener {

	/**
	 * Static, so every instance shares it; show does nothing while it is null.
	 */
	public static ActiveCall currentSession = null;
	
	public final Object lock = new Object();

	public final VideoConfig layoutConfig = new VideoConfig();
	public LayoutPlanner primaryLayout;
	public LayoutPlanner secondaryLayout;

	public Handler handler;
	
	public FrameLayout leftFrame;
	public FrameLayout rightFrame;

	public boolean forced = false;
	public int margin = 0;
	public int viewWidth;
	public int viewHeight;
	
	public DialogButton closeButton;
	public DialogButton hideButton;
	public DialogButton backButton;
	public DialogButton switchCameraButton;
	public PTTButton pttButton;
	public TextView statusText;

	public SDLView videoView;

	public Boolean autoStart = false;
	public Boolean configWritten = false;
	public Boolean paused= false;
	/**
	 * Static and shared across instances; a session that forces the back camera clears it.
	 */
	public static Boolean useFrontCamera = true;
	
	public UUID peerId = null;
	public int peerType = 0;

	public UUID savedPeerId = null;
	public int savedPeerType = 0;

	public boolean busy = false;
	
	public VideoCamera camera;
	public final Context context;

	public int rotation;
	public final int baseRotation;
	public final int screenOrientation;

	public int lastVideoWidth = 0;
	public int lastVideoHeight = 0;
	public Boolean configured = false;
	public Boolean hasPreview = false;
	public VideoConfig lastConfig = null;
	
	/**
	 * The context must be an Activity, since the constructor, show and hide all cast it.
	 */
	public VideoLayout(Context context, AttributeSet seed) {
		super(context, seed);
		this.context = context;
		Activity a = (Activity) context;

		// Save base rotation
    	rotation = baseRotation = BridaVelSystem.rotationTracker.getRotation();
    	
    	// Taken at the same moment as baseRotation; updateLayout flips it when the rotation parity
    	// has changed since.
    	screenOrientation = this.getResources().getConfiguration().orientation;

    	configured = true;

    }

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// handler is created here before any listener is added, so the posts in OnEvent find it
		// set. The listener list must match the removals on detach.
		handler = new Handler();
		BridaVelSystem.callEvents.addListener(this);
		BridaVelSystem.sessionEvents.addListener(this);
		BridaVelSystem.connectionEvents.addListener(this);
		BridaVelSystem.conferenceEvents.addListener(this);
		BridaVelSystem.rotationEvents.addListener(this);
		BridaVelSystem.callRemovedEvents.addListener(this);
		BridaVelSystem.callUpdatedEvents.addListener(this);
		BridaVelSystem.statusEvents.addListener(this);

		leftFrame  = findViewById(R.id.video_frame_left);
		rightFrame = findViewById(R.id.video_frame_right);
		
		statusText = findViewById(R.id.video_status);
		
		pttButton = findViewById(R.id.btn_video_ptt);

		if (pttButton != null) {
			pttButton.supportsPanning = true;
		}
		
		// These four buttons are used without null checks and must exist in the layout; only the
		// PTT button is optional.
		backButton = findViewById(R.id.back_video);
		backButton.setOnClickListener(new VideoLayoutClickListener(this, 0));
		
		closeButton = findViewById(R.id.close_video);
		closeButton.setOnClickListener(new VideoLayoutClickListener(this, 1));

		switchCameraButton = findViewById(R.id.switch_camera);
		switchCameraButton.setOnClickListener(new VideoLayoutClickListener(this, 2));

		hideButton = findViewById(R.id.minimize_video);
		hideButton.setOnClickListener(new VideoLayoutClickListener(this, 3));
		
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BridaVelSystem.callEvents.removeListener(this);
		BridaVelSystem.sessionEvents.removeListener(this);
		BridaVelSystem.connectionEvents.removeListener(this);
		BridaVelSystem.conferenceEvents.removeListener(this);
		BridaVelSystem.rotationEvents.removeListener(this);
		BridaVelSystem.callRemovedEvents.removeListener(this);
		BridaVelSystem.callUpdatedEvents.removeListener(this);
		BridaVelSystem.statusEvents.removeListener(this);
	}

	@Override
	public final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// GONE releases the camera and native stream; any other visibility reshows only an active
		// session.
		if (visibility == View.GONE) {
			stop();
		}
		else if (currentSession != null && currentSession.active) {
			show();
		}
	}

	public final void show() {
		if (false == DeviceHelper.isNotStRoipOrXl01())
            return;
		// Should have a session to show
		if (currentSession == null)
			return;

		// Force screen orientation while this view is visible
		DeviceHelper.setScreenOrientation((Activity)getContext(),true);

		setVisibility(VISIBLE);
		bringToFront();

		if (handler == null) {
			handler = new Handler();
		}

		handler.post(new VideoLayoutTask(this, 1));

		if (videoView == null) {
			videoView = new SDLView(context);
			this.addView(videoView);

			videoView.setMinimumHeight(200);
			videoView.setMinimumWidth(200);
			videoView.setVisibility(View.VISIBLE);

			// Move the video view behind the other children
			ViewGroup manager = (ViewGroup) videoView.getParent();
			int index = manager.indexOfChild(videoView);
			// Each pass moves the current first child to the end, so after index passes the video
			// view sits at index 0 and is drawn beneath the buttons. Example: [a, b, video]
			// becomes [b, video, a], then [video, a, b].
			for (int i = 0; i < index; i++) {
				manager.bringChildToFront(manager.getChildAt(0));
			}
		}

		// Places the video surface above other media surfaces but still behind the window's own
		// views, so the buttons stay visible.
		videoView.setZOrderMediaOverlay(true);
		videoView.SetViewListener(this);
		videoView.SetVideoListener(BridaVelSystem.session);
		if (autoStart != null && autoStart) {
			start();
		}

		if (AppSettings.keepScreenOn) {
			DeviceHelper.setKeepScreenOn(true);
		}

		paused = false;
		closeButton.setFocusable(true);
		closeButton.requestFocus();

	}

	public final void releaseCamera() {
		if (false == DeviceHelper.isNotStRoipOrXl01())
            return;
		synchronized (lock) {
			if (camera != null) {
				// The camera released is VideoManager.currentCamera; the field only gates the
				// call. The lock is reentrant, so stop and startPreview can call this while
				// holding it.
				VideoManager.releaseCamera(VideoManager.currentCamera);
				camera = null;
			}
		}
	}

	public final void setSession(ActiveCall session, boolean forceBackCamera) {
		if (forceBackCamera) {
			// forced is sticky: once set, later calls passing false keep the back camera and keep
			// the hide button gone.
			forced = forceBackCamera;
		}

		if (forced) {
			useFrontCamera = false;
		}

		// The view is reshown when any stream parameter changes, or when it is hidden or paused.
		// session and its ownerId and peerId must be non-null.
		boolean isNew = currentSession == null ||
						session.type != currentSession.type ||
						!session.ownerId.equals(currentSession.ownerId) ||
						!session.peerId.equals(currentSession.peerId) ||
						session.rotation != currentSession.rotation ||
						session.resolution != currentSession.resolution ||
						getVisibility() != View.VISIBLE ||
						paused;

		currentSession = session;

		if (isNew) {
			if (session.type != 10) {
				VideoManager.setStreaming(false);
			}
			else {
				VideoManager.setStreaming(true);
			}
			// These hold the session's rotation and resolution; OnEvent compares against them to
			// ignore change events that alter neither.
			lastVideoWidth = currentSession.rotation;
			lastVideoHeight = currentSession.resolution;
			show();

			if (hideButton != null)
				hideButton.setVisibility(forced ? GONE : VISIBLE);
		}
	}

	public final void start() {
		if (false == DeviceHelper.isNotStRoipOrXl01())
            return;

		if (configWritten != null && configWritten) {
			stopStreaming();
		}

		startPreview();
		
		BridaVelSystem.rotationTracker.addListener(this);

		VideoReader reader = VideoReader.instance;
		if (reader != null) {
			reader.jitterBuffer.depth = 5;
		}
	}

	public final void stop() {
		if (false == DeviceHelper.isNotStRoipOrXl01())
            return;
		if (configured == null) {
			return;
		}

		// Sharing the lock with the rotation handler means a rotation event never finds the camera
		// half released.
		synchronized (lock) {
			BridaVelSystem.rotationTracker.removeListener(this);
			releaseCamera();
			if (configWritten != null && configWritten) {
				stopStreaming();
			}
		}
		removeView(videoView);
		videoView = null;
	}

	public final void requestClose() {
		if (currentSession != null) {
			// A conference still listed in activeCalls keeps the view open; any other session is
			// marked held and pushed to the controller before hiding.
			if (currentSession instanceof ConferenceCall) {
				if (BridaVelSystem.activeCalls.get(currentSession.callId) != null) {
					return;
				}
			}
			ClientSession session = BridaVelSystem.session;
			if (session != null) {
				currentSession.held = true;
				session.callManager.endCall(currentSession);
			}
		}

		hide();
	}

	public final void hide() {
		// Only conference calls release the camera here; for other types camera and stream keep
		// running while this view is GONE, since its own visibility change does not reach
		// onWindowVisibilityChanged.
		if (currentSession instanceof ConferenceCall) {
			stop();
		}

		savedPeerId = null;
		savedPeerType = 0;
		
		this.setVisibility(GONE);

		DeviceHelper.setKeepScreenOn(false);
		
		// Restore activity orientation
		DeviceHelper.setScreenOrientation((Activity)getContext(),false);
	}

	/**
	 * Needs videoView, so it runs only after show has created it. The parameter shadows the static
	 * field of the same name. A null camera is only logged; callers check it.
	 */
	public final void openCamera(Boolean useFrontCamera) {
		if (false == DeviceHelper.isNotStRoipOrXl01())
            return;
		synchronized (lock) {
			SurfaceHolder surfaceHolder = videoView.surfaceHolder;

			camera = VideoManager.openCamera(useFrontCamera);

			if (camera == null) {
				if (useFrontCamera) {
					AppLog.logWarning("VideoLayout", "Error: can't open frontal camera!");
				} else {
					AppLog.logWarning("VideoLayout", "Error: can't open rear camera!");
				}
			}
		}
	}

	public final void startPreview() {
		if (false == DeviceHelper.isNotStRoipOrXl01())
            return;
		synchronized (lock) {
			handler.post(new VideoLayoutTask(this, 2));

			// Open appropriate camera
			releaseCamera();
			openCamera(useFrontCamera);

			if (camera != null) {
				if (currentSession != null) {
					int cameraOrientation = VideoManager.getOrientation();
					int swapCameras = AppSettings.swapCameras;
					ClientSession session = BridaVelSystem.session;
					if (session != null) {
						session.callManager.setVideoParameters(currentSession.callId, cameraOrientation, swapCameras);
					}
				}

				updateLayout();

				if (camera.supported) {
					VideoManager.startCapture(VideoManager.currentCamera);
					VideoManager.setStreaming(VideoManager.streaming);
				} else {
					Context ctx = DeviceHelper.applicationContext;
					if (ctx != null) {
						AppLog.logWarning(
								"VideoLayout", 
								String.format(ctx.getString(R.string.unsupported_resolution),
										String.format("%d x %d", camera.width, camera.height)));
					}
				}
				return;
			}
		}
	}

	/**
	 * Requires camera, videoView and currentSession to be set, and for types 11 and 12
	 * currentSession must be a ConferenceCall. Both callers hold the lock.
	 */
	public final void updateLayout() {
		if (false == DeviceHelper.isNotStRoipOrXl01())
            return;
		Boolean useFrontCamera = VideoLayout.useFrontCamera;
			// Retrieve dimensions of surface view
	        viewWidth = videoView.getWidth();
			viewHeight = videoView.getHeight();

			int cameraWidth = camera.width;
			int cameraHeight = camera.height;

			int viewportMaxLength = Math.max(viewWidth, viewHeight);
			int viewportMinLength = Math.min(viewWidth, viewHeight);

        	// Native encoder resolution
			int requestedEncoderSize = AppSettings.getEncoderWidth();
			int requestedEncoderSize2 = AppSettings.getEncoderHeight();

			// Camera rotation and orientation
			int rotationDegrees = RotationTracker.getCameraRotation(camera);
			int flipMode = VideoManager.getOrientation();

			// Odd quarter turns swap width and height
			int primaryEncoderWidth = (currentSession.rotation & 1) == 0 ? requestedEncoderSize : requestedEncoderSize2;
			// Odd quarter turns swap the encoder sides, e.g. 640x480 at rotation 1 becomes 480
			// wide by 640 high; the camera sides below swap the same way by the parity of
			// flipMode.
			int primaryEncoderHeight = (currentSession.rotation & 1) == 0 ? requestedEncoderSize2 : requestedEncoderSize;

			int primaryCameraWidth = (flipMode & 1) == 0 ? cameraWidth : cameraHeight;
			int primaryCameraHeight = (flipMode & 1) == 0 ? cameraHeight : cameraWidth;
			
		if (margin == 0) {
			// Read from resources once and cached; 0 means not yet loaded. The same dimen as
			// VideoLayoutTask's, which lays the frame strip and the buttons out with this field.
			margin = (int) getResources().getDimension(R.dimen.video_frame_margin);
		}
		// Each scale covers the area rather than fitting inside it: the larger ratio wins, so one
		// axis matches and the other overflows and is cropped. Example: a 1280x720 view with
		// margin 8 and a 640x480 encoder gives max(1264/640, 720/480) = 1.975, a 1264x948 rect
		// placed at (8, -114).
		double scale = 0;
				
			// Calculate layout for encoding. Resize is employed to always fully occupy the
			// viewport.
			// Aspect ratio is always maintained - overflow is always cropped.
			scale = Math.max((double) (viewportMaxLength - margin * 2) 
					/ (double) (primaryEncoderWidth),
					(double) (viewportMinLength) / (double) (primaryEncoderHeight));
			int primaryTargetWidth = (int) (scale * primaryEncoderWidth);
			int primaryTargetHeight = (int) (scale * primaryEncoderHeight);

			// Portrait counterpart: the short side runs across and the long side, less both
			// margins, runs down, matching secondaryLayout's swapped extents.
			scale = Math.max((double) (viewportMinLength) / (double) (primaryEncoderWidth),
					(double) (viewportMaxLength - margin * 2) 
				/ (double) (primaryEncoderHeight));
			int secondaryTargetWidth = (int) (scale * primaryEncoderWidth);
			int secondaryTargetHeight = (int) (scale * primaryEncoderHeight);
			
			// Calculate layout for preview.
			scale = Math.max((double) (viewportMaxLength - margin * 2) / (double) (primaryCameraWidth),
					(double) (viewportMinLength) / (double) (primaryCameraHeight));
			int primaryPreviewWidth = (int) (scale * primaryCameraWidth);
			int primaryPreviewHeight = (int) (scale * primaryCameraHeight);

			scale = Math.max((double) (viewportMinLength) / (double) (primaryCameraWidth),
					(double) (viewportMaxLength - margin * 2) / (double) (primaryCameraHeight));
			int secondaryPreviewWidth = (int) (scale * primaryCameraWidth);
			int secondaryPreviewHeight = (int) (scale * primaryCameraHeight);
			
			ConfigLayoutPair primaryItem;
			ConfigLayoutPair secondaryItem;

			int factor;
			if (useFrontCamera) {
				factor = 2;
			} else {
				factor = 3;
			}
			
			hasPreview = false;

			switch (currentSession.type) {
			case 10:
				// Remote video fills the view, local camera is shown as an inset
				hasPreview = true;
				primaryLayout = new LayoutPlanner(
						baseRotation, 
						rotation,
						rotationDegrees, 
						viewportMaxLength, 
						viewportMinLength);
				primaryLayout.addRecord(
						new PreviewFormat(requestedEncoderSize, requestedEncoderSize2, 0, 27, 1),
						new LayoutRect((viewportMaxLength - primaryTargetWidth)/2, (viewportMinLength - primaryTargetHeight)/2, primaryTargetWidth, primaryTargetHeight, 0, 0xFF0000));
				// The camera inset is 320x240 in landscape and 240x320 in portrait, 2 pixels in
				// from the margin.
				primaryItem = primaryLayout.addEntry(
						new PreviewFormat(cameraWidth, cameraHeight, 24, 0, factor),									
						new LayoutRect(margin + 2, 2, 320, 240, 2, 0xFFFFFF));
				secondaryLayout = new LayoutPlanner(
						baseRotation, 
						rotation,
						rotationDegrees, 
						viewportMinLength, 
						viewportMaxLength);
				secondaryLayout.addRecord(
						new PreviewFormat(requestedEncoderSize, requestedEncoderSize2, 0, 27, 1),
						new LayoutRect((viewportMinLength - secondaryTargetWidth)/2, (viewportMaxLength - secondaryTargetHeight)/2, secondaryTargetWidth, secondaryTargetHeight, 0, 0xFF0000));
				secondaryItem = secondaryLayout.addEntry(
						new PreviewFormat(cameraWidth, cameraHeight, 24, 0, factor),									
						new LayoutRect(2, margin + 2, 240, 320, 2, 0xFFFFFF));
				primaryItem.config.rotation = AppSettings.previewRotation;
				primaryItem.config.state = AppSettings.previewState;
				secondaryItem.config.rotation = AppSettings.previewRotation;
				secondaryItem.config.state = AppSettings.previewState;
				break;

			case 11:
			case 12:
				primaryLayout = new LayoutPlanner(
					baseRotation, 
					rotation,
					rotationDegrees, 
					viewportMaxLength, 
					viewportMinLength);
				secondaryLayout = new LayoutPlanner(
					baseRotation, 
					rotation,
					rotationDegrees, 
					viewportMinLength, 
					viewportMaxLength);
				
				ConferenceCall conference = (ConferenceCall) currentSession;
				// A conference that is active or has no participant contact shows the local camera
				// filling the view; otherwise the received video fills it.
				if (conference.active || conference.participantContact == null) {
					primaryItem = primaryLayout.addEntry(
						new PreviewFormat(cameraWidth, cameraHeight, 24, 0, factor),									
						new LayoutRect((viewportMaxLength - primaryPreviewWidth)/2, (viewportMinLength - primaryPreviewHeight)/2, primaryPreviewWidth, primaryPreviewHeight, 0, 0xFF0000));
					secondaryItem = secondaryLayout.addEntry(
						new PreviewFormat(cameraWidth, cameraHeight, 24, 0, factor),									
						new LayoutRect((viewportMinLength - secondaryPreviewWidth)/2, (viewportMaxLength - secondaryPreviewHeight)/2, secondaryPreviewWidth, secondaryPreviewHeight, 0, 0xFF0000));
					primaryItem.config.rotation = AppSettings.previewRotation;
					primaryItem.config.state = AppSettings.previewState;
					secondaryItem.config.rotation = AppSettings.previewRotation;
					secondaryItem.config.state = AppSettings.previewState;
				}
				else {
					hasPreview = true;
					primaryLayout.addRecord(
							new PreviewFormat(requestedEncoderSize, requestedEncoderSize2, 0, 27, 1),									
							new LayoutRect((viewportMaxLength - primaryTargetWidth)/2, (viewportMinLength - primaryTargetHeight)/2, primaryTargetWidth, primaryTargetHeight, 0, 0xFF0000));
					secondaryLayout.addRecord(
							new PreviewFormat(requestedEncoderSize, requestedEncoderSize2, 0, 27, 1),									
							new LayoutRect((viewportMinLength - secondaryTargetWidth)/2, (viewportMaxLength - secondaryTargetHeight)/2, secondaryTargetWidth, secondaryTargetHeight, 0, 0xFF0000));
				}
				break;
			
			default:
				break;
			}
			
			primaryLayout.cursor =  currentSession.rotation;
			secondaryLayout.cursor = currentSession.rotation;
			
			int currentRotation = rotation;
			int mode = this.screenOrientation;

			// Find current screen orientation
			// NOTE: rotation parity changes screen orientation
			if (((currentRotation - baseRotation) & 1) == 1) {
				mode = mode == Configuration.ORIENTATION_PORTRAIT
						? Configuration.ORIENTATION_LANDSCAPE
						: Configuration.ORIENTATION_PORTRAIT;
			}			
			
			// Switch to requested layout
			LayoutPlanner selection = null;
			// Landscape takes the planner built with the long side as width, portrait the one
			// built with the short side as width. Example: built in portrait with base rotation 0,
			// a rotation of 1 or 3 flips mode to landscape. Any other orientation returns without
			// writing a layout.
			switch(mode) {
			case Configuration.ORIENTATION_LANDSCAPE:	
				selection = primaryLayout;
		        break;
			case Configuration.ORIENTATION_PORTRAIT:					
				selection = secondaryLayout;
				break;
			default:
				return;
			}
			
			selection.height = currentRotation;
			// count is two flag bits handed to ConfigLayoutPair entries through viewport.flags. A
			// rear camera on a device with telephony starts at 3, and the telephoto and ultra-wide
			// settings each toggle one bit, so enabling both gives 0. The device checks that
			// follow run later and override what the settings produced.
			int count = 0;

			// Camera selection flags
			if (useFrontCamera) {
				count = 1;
			} else if (DeviceHelper.hasTelephony()) {
				count = 3;
			}

			if (!useFrontCamera) {
				if (AppSettings.telephotoCamera) {
					count = count ^ 1;
				}

				if (AppSettings.ultraWideCamera) {
					count = count ^ 2;
				}
			}

			if (DeviceHelper.isTe580Device()) {
				count = 3;
			}

			if (DeviceHelper.isPnc380Device()) {
				count = 3;
			}

			if (BridaVelSystem.getDeviceName().contains("T8")) {
				if (hasPreview) {
					// With preview on T8 models, the rotation stored in height is zeroed, so every
					// entry's orientation below is computed from zero turns.
					selection.height = 0;
				} else {
					if (BridaVelSystem.rotationTracker.getRotation() == 0) {
						count = 0;
					} else {
						count = 3;
					}
				}
			}

			if (!useFrontCamera && BridaVelSystem.getDeviceName().contains("F35")) {
				count = 3;
			}

			selection.count = count;

			VideoConfig config = new VideoConfig();
			
			// length starts at 16 before any entry, the same start as the empty layout in
			// stopStreaming.
			config.length = 16;
			config.count = 0;

			int orientation;

			for (int i = 0; i < ((LayoutPlanner) selection).entries.size(); i++) {
				Object layoutPair = ((LayoutPlanner) selection).entries.get(i);

				if (layoutPair instanceof ConfigLayoutRecord) {
					ConfigLayoutRecord item = (ConfigLayoutRecord) layoutPair;

					orientation = LayoutPlanner.quarterTurnsToDegrees(selection.height - selection.width);
					int viewportRotation = LayoutPlanner.quarterTurnsToDegrees(selection.height - 
							selection.width - selection.cursor);

					LayoutRect viewport = ((LayoutPlanner) selection).rotateLayout(
						config, item.layout, orientation,	viewportRotation);

					// Each entry is tagged before its body, 1 for ConfigLayoutRecord and 2 for
					// ConfigLayoutPair; config.count ends as the number of entries appended.
					config.append(BleUtils.intToBytes(1));
					config.appendEntry(item.config, viewport);
					config.count++;
				}

				if (layoutPair instanceof ConfigLayoutPair) {
					ConfigLayoutPair item = (ConfigLayoutPair) layoutPair;

					orientation = LayoutPlanner.quarterTurnsToDegrees(selection.height - selection.width);
					int viewportRotation = LayoutPlanner.quarterTurnsToDegrees(selection.padding - selection.width);

					LayoutRect viewport = ((LayoutPlanner) selection).rotateLayout(
						config, item.layout, orientation,	viewportRotation);

					viewport.flags = selection.count;

					config.append(BleUtils.intToBytes(2));
					config.appendEntry(item.config, viewport);
					config.count++;
				}
			}
			
			config.finish();

			// Only byte-identical buffers are skipped, compared over their written length; the
			// native layout then stays as is and nativeStart is not repeated. stopStreaming stores
			// the empty layout as lastConfig, so the first layout after a stop is discarded only
			// if it is also empty.
			if (lastConfig != null && config.length == lastConfig.length && 
					BleUtils.toHexString(config.length, config.data).equals(BleUtils.toHexString(lastConfig.length, lastConfig.data))) {
				// discard identical configuration buffers
				return;
			}

	        // Propagate layout to native video subsystem
			if (DeviceHelper.isNotStRoipOrXl01()) {
				VideoConfig.nativeWrite(config.data);
				SDLView.nativeStart();
				configWritten = true;
			}

			lastConfig = config;
		}

	public final void updateButtons() {
		
		if (pttButton == null) {
			return;
		}
		
		pttButton.idle = false;
		pttButton.talking = false;
		pttButton.listening = false;
		
		ConferenceCall conference = null;
		
		// Only the first selected call is considered
		for (Object value : BridaVelSystem.activeCalls.values()) {
			// The loop stops after the first selected call of any type; if that call is neither 11
			// nor 12, conference stays null.
			ActiveCall cs = (ActiveCall) value;
			if (!cs.selected) continue;
			
			if (cs.type == 12) {
				conference = (ConferenceCall)cs;
				peerType = 3;
				peerId = cs.peerId;
				if (conference.participants.size() == 0) { 
					pttButton.idle = true;
				}
				else {
					pttButton.idle = false;
					if (cs.active) {
						pttButton.talking = true;
					}
					else {
						pttButton.listening = true;
					}
				}					
			}
			if (cs.type == 11) {
				conference = (ConferenceCall)cs;
				peerType = 1;
				// The peer shown is whichever party is not the local user.
				peerId = BridaVelSystem.localUserId.equals(conference.ownerId) ? 
						conference.peerId : 
							conference.ownerId;
				if (conference.participants.size() == 0) { 
					pttButton.idle = true;
				}
				else {
					pttButton.idle = false;
					if (cs.active) {
						pttButton.talking = true;
					}
					else {
						pttButton.listening = true;
					}
				}	
			}
			break;
		}
		
		// Use previous selection when no conference is selected
		if (savedPeerType != 0 && conference == null) {
			peerType = savedPeerType;
			peerId = savedPeerId;
		}

		if (peerId == null) {
			return;
		}

		switch(peerType) {
		case 3:
			if (conference != null) {
				statusText.setText(conference.peerName);
			}
			else {
				TourRecord sr = (TourRecord) BridaVelSystem.dataStore.groups.get(peerId);
				if (sr != null) {
					statusText.setText(sr.label);
				}
			}
			break;
		case 1:
			if (conference != null) {
				statusText.setText(BridaVelSystem.localUserId.equals(conference.ownerId) ? conference.peerName : conference.displayName);
			}
			else {
				UserStatus user = (UserStatus) BridaVelSystem.dataStore.users.get(peerId);
				if (user != null) {
					statusText.setText(user.userName);
				}
			}
			break;
		}
		
		if (conference != null) {
			String l = "";
			for(Object item : conference.participants.values()) {
				l += "- " + (String) item + " ";
			}
		}
		
		pttButton.invalidate();
	}

	@Override
	public final void OnEvent(Object sender, Object event) {
		if (event instanceof CallRemovedEvent)  {

			CallRemovedEvent e = (CallRemovedEvent)event;
	
			if (e.call.type == 10) {
				handler.post(new EventTask(0x19, this, e));
			}
			
		}  else if (event instanceof CallEvent)  {
			
			CallEvent e = (CallEvent)event;
			
			// Only action 5 on the current session is handled, and only when rotation or
			// resolution changed since the last layout.
			if (!e.call.equals(currentSession) || e.action != 5) {
				return;
			}
			
			if (lastVideoWidth == currentSession.rotation && lastVideoHeight == currentSession.resolution) {
				return;
			}
									
			lastVideoWidth = currentSession.rotation;
			lastVideoHeight = currentSession.resolution;
			
			handler.post(new VideoLayoutTask(this, 3));
			
		} else if (event instanceof CallEvent2) {
			
			CallEvent2 e = (CallEvent2) event;
			
			if (e.call.type == 12 || e.call.type == 11) {
				handler.post(new EventTask(0x1a, this, e));
			}

		} else if (event instanceof String) {

			if (((String) event).equals("Disconnected")) {
				handler.post(new VideoLayoutTask(this, 0));
			}
			
		} else if (event instanceof RotationEvent) {
			
			RotationEvent e = (RotationEvent)event;
			
			// The layout is rebuilt here on the event thread, not on the handler, and only when a
			// camera is open.
			synchronized (lock) {
				
				int newRotation = e.rotation;
				
		    	rotation = newRotation;

		        if (handler == null) {
		        	handler = new Handler();
		        }

	    		handler.post(new VideoLayoutTask(this, 1));
	    		
	    		if (!hasActiveCamera()) return;
	
	    		if (currentSession != null) {
	    			int cameraOrientation = VideoManager.getOrientation();
	    			int swapCameras = AppSettings.swapCameras;
	    			ClientSession session = BridaVelSystem.session;
	    			if (session != null) {
	    				session.callManager.setVideoParameters(currentSession.callId, cameraOrientation, swapCameras);
	    			}
	    		}
				
				updateLayout();
			}
		}
	}

	public final void stopStreaming() {
		if (false == DeviceHelper.isNotStRoipOrXl01())
            return;
		SDLView.nativeStop();
		VideoReader reader = VideoReader.instance;
		if (reader != null) {
			reader.jitterBuffer.depth = 300;
		}
		// Write an empty layout to the native side
		VideoConfig config = new VideoConfig();
		// An empty layout clears what the native side draws.
		config.length = 16;
		config.count = 0;

		config.finish();

		VideoConfig.nativeWrite(config.data);
		lastConfig = config;
		configWritten = false;
	}

	public final Boolean hasActiveCamera() {
		// A camera with width 0 counts as inactive, so rotation events skip the rebuild.
		return camera != null ? camera.width != 0 : false;
	}
}
