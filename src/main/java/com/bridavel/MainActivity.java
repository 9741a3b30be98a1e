package com.bridavel;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import app.events.CallAddedEvent;
import app.events.CallCreatedEvent;
import app.events.CallEndedEvent;
import app.events.CallEvent;
import app.events.AlarmEvent;
import app.events.CallEvent2;
import app.events.CallRemovedEvent;
import app.events.TextEvent;
import app.events.ConnectionState;
import app.events.DeviceEvent;
import app.events.EventListener;
import app.events.JobEvent;
import app.events.LocationEvent;
import app.events.LoginEvent;
import app.fleet.call.ActiveCall;
import app.fleet.call.ConferenceCall;
import app.fleet.call.PendingCall;
import app.statusview.LedDisplayHelper;
import app.statusview.OverlayHud;
import app.statusview.SublcdDisplay;
import app.ui.CallEventTask;
import app.ui.DeferredAction;
import app.ui.DispatchTask;
import app.ui.DeviceStatusTask;
import app.ui.DeferredAction2;
import app.ui.DeviceStateReceiver;
import app.settings.AppSettings;
import app.storage.AppStorage;
import app.statusview.PocService;
import app.statusview.ScanStatusDisplay;
import app.statusview.StatusIcons;
import app.ui.FleetDatabase;
import app.ui.DeviceStateReceiver;
import app.ui.KeyEventReceiver;
import app.ui.MainActivityTask;
import app.ui.NotificationHelper;
import app.ui.NotificationHelper2;
import app.ui.TtsInitListener;
import app.ui.WelsaFenClickListener;
import ble.BleAccessoryManager;
import ble.PttDetector;
import ble.SppConnection;
import com.bridavel.bluetooth.BluetoothConnector;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.settings.SettingsBTAccessories;
import com.bridavel.thirdparty.ZTE;
import com.bridavel.views.SOSButton;
import device.hardware.DeviceHelper;
import fleet.dispatch.EventTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.HashMap;
import java.util.UUID;

/**
 * The main screen: a TabActivity with the tabs contacts (0, SubscribersActivity), map (1,
 * OSMActivity), events (2, EventsActivity) and settings (3, SettingsBTAccessories), a bottom bar
 * with the audio-call, PTT, chat and video tab buttons, and the panels they open.
 */
public class MainActivity extends TabActivity implements EventListener
{
	public static TextView statusView;
	public static View contactsPanel;
	public static View bottomBar;
	public static View screenSosView;
	public static PTTLayout pttLayout;
	public static AudioLayout callController;
	public static View focusedInput;
	public static boolean resumed;
	/** The guard-tour panel, whose tag scanner the tour rows open (app.ui2.WelsaFenClickListener 0). */
	public static WelsaFenLayout welsaFenLayout;

	/**
	 * The hardware-key broadcasts KeyEventReceiver (mode 4) handles; PTT.down/up and SOS.down are
	 * the manifest's F22KeyReceiver's.
	 */
	public static final String[] KEY_ACTIONS = { "com.android.knob.add",
			"com.android.knob.sub", "com.android.extKey.three.longpress", "com.android.extKey.three.shortpress",
			"com.android.extKey.two.longpress", "com.android.extKey.two.down" };
	/** The S300 family's own key broadcasts, which KeyEventReceiver (mode 3, StatusIcons.indicator) handles. */
	public static final String[] S300_KEY_ACTIONS = { "unipro.hotkey.ptt.down", "unipro.hotkey.ptt.up",
			"android.intent.action.CHANNEL.prev", "android.intent.action.CHANNEL.next" };

	public final KeyEventReceiver keyReceiver = new KeyEventReceiver(4);
	/** The side keys of the vendor radio SDK (com.dream.api), on the radios it serves: KeyEventReceiver mode 2. */
	public KeyEventReceiver sdkKeyReceiver;
	public TabHost tabHost;
	public Handler uiHandler;
	public FleetDatabase database;
	/** Runs the history purge (DispatchTask 1) now and each hour. */
	public Timer purgeTimer;
	public TextToSpeech tts;
	public boolean ttsReady;
	public String pendingSpeech = "";
	/** Checks the guard-tour reminders (DeferredAction 0) each minute: their repeat is counted in minutes. */
	public final Runnable tourReminderTimer = new Runnable()
	{
		@Override
		public void run()
		{
			new DeferredAction(0).run();
			uiHandler.postDelayed(this, 60000L);
		}
	};
	/** The battery broadcasts (DeviceStateReceiver 0): the low-battery warning and the battery report. */
	public final DeviceStateReceiver batteryReceiver = new DeviceStateReceiver(this, 0);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DeviceHelper.mainActivity = this;
		if (DeviceHelper.applicationContext == null)
		{
			DeviceHelper.applicationContext = getApplicationContext();
		}
		if (DeviceHelper.broadcastContext == null)
		{
			DeviceHelper.broadcastContext = getApplicationContext();
		}
		uiHandler = new Handler();
		database = new FleetDatabase(this);
		purgeTimer = new Timer("PurgeTimer");
		purgeTimer.schedule(new DispatchTask(database, 1), 0L, 3600000L);
		// The hub is attached before the layout is inflated: the panels read its state when built.
		NotificationHelper2.init(this);
		BridaVelSystem.attachActivity(this);
		setContentView(R.layout.main);

		statusView = (TextView) findViewById(R.id.status_text);
		contactsPanel = findViewById(R.id.contacts_panel);
		bottomBar = findViewById(R.id.bottom_bar);
		screenSosView = findViewById(R.id.screen_sos);
		BridaVelSystem.applyProfile(); // the profile came with the login, before this screen
		pttLayout = (PTTLayout) findViewById(R.id.pttLayout);
		callController = (AudioLayout) findViewById(R.id.audioLayout);
		welsaFenLayout = (WelsaFenLayout) findViewById(R.id.welsafen_layout);
		welsaFenLayout.openButton = findViewById(R.id.welsafen_open);
		welsaFenLayout.openButton.setOnClickListener(new WelsaFenClickListener(welsaFenLayout, 1));

		tabHost = getTabHost();
		addTab("contacts", R.string.tab_contacts, SubscribersActivity.class);
		// The map provider setting picks the map screen ("google" or "osm"), as EventTask 12 expects.
		addTab("map", R.string.tab_map, "google".equals(AppSettings.getMapProvider()) ? MapsActivity.class : OSMActivity.class);
		addTab("events", R.string.tab_events, EventsActivity.class);
		addTab("settings", R.string.tab_settings, SettingsBTAccessories.class);
		tabHost.setCurrentTab(0);

		IntentFilter keyFilter = new IntentFilter();
		for (String action : KEY_ACTIONS)
		{
			keyFilter.addAction(action);
		}
		// The keys come from the device's key service, another package.
		NotificationHelper.registerExportedReceiver(this, keyReceiver, keyFilter);
		if (DeviceHelper.isS300FamilyDevice())
		{
			IntentFilter s300Filter = new IntentFilter();
			for (String action : S300_KEY_ACTIONS)
			{
				s300Filter.addAction(action);
			}
			NotificationHelper.registerExportedReceiver(this, StatusIcons.indicator, s300Filter);
		}
		sdkKeyReceiver = PocService.start(this);
		ScanStatusDisplay.createPanel();
		// The Bluetooth accessories: BLE buttons (manager), the headset detector and its SPP link; their keys go to BluetoothConnector.
		PttDetector detector = new PttDetector();
		PttDetector.deviceHandler = new BluetoothConnector();
		PttDetector.manager = new BleAccessoryManager();
		PttDetector.manager.listener = PttDetector.deviceHandler;
		PttDetector.listener = new SppConnection(this, PttDetector.deviceHandler);
		detector.adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		detector.devicesByName = new HashMap();
		detector.receiver = new DeviceStateReceiver(detector, 1);
		detector.attach(this);
		PttDetector.manager.initBluetooth();
		PttDetector.manager.loadSavedDevices();
		tts = new TextToSpeech(getApplicationContext(), new TtsInitListener(this));
		BridaVelSystem.notificationDispatcher.addListener(this);
		BridaVelSystem.locationEvents.addListener(this);
		BridaVelSystem.loginEvents.addListener(this);
		BridaVelSystem.dataEvents.addListener(this);
		BridaVelSystem.stateDispatcher.addListener(this);
		uiHandler.postDelayed(tourReminderTimer, 60000L);
		BridaVelSystem.callCreatedEvents.addListener(this);
		BridaVelSystem.callAddedDispatcher.addListener(this);
		BridaVelSystem.callRemovedEvents.addListener(this);
		BridaVelSystem.callUpdatedEvents.addListener(this);
		BridaVelSystem.callEndedEvents.addListener(this);
		BridaVelSystem.textDispatcher.addListener(this);
		BridaVelSystem.alarmDispatcher.addListener(this);
		BridaVelSystem.clearTabHistory(); // a new main screen starts on contacts
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The terminals' own displays and LEDs; each start checks its own model.
		SublcdDisplay.start();
		OverlayHud.createOverlay();
		LedDisplayHelper.initialize();
		ZTE.Initialize();
		ZTE.InitE360(this);
		ZTE.InitE6X0(this);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				BridaVelSystem.pushTabHistory(tabId);
			}
		});
		// Started at boot (BootUpReceiver): log in the account of the last login, as the login button does.
		if (getIntent().getBooleanExtra("autostart", false) && BridaVelSystem.session == null
				&& !BridaVelSystem.login(AppSettings.defaultAccount, this, null))
		{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	private void addTab(String tag, int label, Class<?> activityClass)
	{
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		spec.setIndicator(getString(label));
		spec.setContent(new Intent(this, activityClass));
		tabHost.addTab(spec);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
		uiHandler.post(new MainActivityTask(this, 1));
	}

	@Override
	protected void onPause()
	{
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (tts != null)
		{
			tts.shutdown();
			tts = null;
		}
		ttsReady = false;
		purgeTimer.cancel();
		unregisterReceiver(keyReceiver);
		if (DeviceHelper.isS300FamilyDevice())
		{
			unregisterReceiver(StatusIcons.indicator);
		}
		unregisterReceiver(batteryReceiver);
		// SoundManager.init registered it (BridaVelSystem.attachActivity in onCreate).
		SoundManager.instance.context.unregisterReceiver(SoundManager.headsetReceiver);
		if (BridaVelSystem.getDeviceName().contains("toronto_sd7"))
		{
			unregisterReceiver(LedDisplayHelper.receiver);
		}
		SublcdDisplay.stop();
		if (sdkKeyReceiver != null)
		{
			unregisterReceiver(sdkKeyReceiver);
		}
		BridaVelSystem.notificationDispatcher.removeListener(this);
		BridaVelSystem.locationEvents.removeListener(this);
		BridaVelSystem.loginEvents.removeListener(this);
		BridaVelSystem.dataEvents.removeListener(this);
		BridaVelSystem.stateDispatcher.removeListener(this);
		uiHandler.removeCallbacks(tourReminderTimer);
		BridaVelSystem.callCreatedEvents.removeListener(this);
		BridaVelSystem.callAddedDispatcher.removeListener(this);
		BridaVelSystem.callRemovedEvents.removeListener(this);
		BridaVelSystem.callUpdatedEvents.removeListener(this);
		BridaVelSystem.callEndedEvents.removeListener(this);
		BridaVelSystem.textDispatcher.removeListener(this);
		BridaVelSystem.alarmDispatcher.removeListener(this);
		if (PttDetector.instance != null && PttDetector.instance.activity == this)
		{
			unregisterReceiver(PttDetector.instance.receiver);
			PttDetector.instance = null;
			PttDetector.manager.shutdown();
			PttDetector.listener.disconnect();
		}
		if (DeviceHelper.mainActivity == this)
		{
			DeviceHelper.mainActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * Call events of the session (CallEvent2: call log, LEDs, tones through CallEventTask), location
	 * reports (EventTask 12) and connection states (EventTask 15), handled on the UI thread. Calls: an
	 * offered call is logged and prompted (EventTask 17), its start and end are logged (9, 10), an invite
	 * withdrawn before it was answered is a missed call (DeviceStatusTask), a refused own invite is told
	 * (CallEventTask), and a server text (SIP answer) is shown (11).
	 */
	@Override
	public void OnEvent(Object sender, Object event)
	{
		if (event instanceof CallCreatedEvent)
		{
			uiHandler.post(new EventTask(17, this, ((CallCreatedEvent) event).call));
		}
		else if (event instanceof CallAddedEvent)
		{
			uiHandler.post(new EventTask(9, this, event));
		}
		else if (event instanceof CallRemovedEvent)
		{
			uiHandler.post(new EventTask(10, this, event));
		}
		else if (event instanceof CallEvent && ((CallEvent) event).action == 0 && ((CallEvent) event).call instanceof PendingCall)
		{
			uiHandler.post(new DeviceStatusTask(this, (CallEvent) event, 1));
		}
		else if (event instanceof CallEndedEvent && ((CallEndedEvent) event).response != 0)
		{
			uiHandler.post(new CallEventTask(this, this, (CallEndedEvent) event));
		}
		else if (event instanceof TextEvent)
		{
			uiHandler.post(new EventTask(11, this, event));
		}
		else if (event instanceof CallEvent2)
		{
			ActiveCall call = ((CallEvent2) event).call;
			uiHandler.post(new CallEventTask(this, (CallEvent2) event, call instanceof ConferenceCall ? (ConferenceCall) call : null));
		}
		else if (event instanceof LocationEvent)
		{
			uiHandler.post(new EventTask(12, this, event));
		}
		else if (event instanceof ConnectionState)
		{
			uiHandler.post(new EventTask(15, this, event));
		}
		else if (event instanceof LoginEvent && !((LoginEvent) event).success && ((LoginEvent) event).message != null)
		{
			// A re-login the server refused (wrong password, locked): its reason, then back to the login screen.
			final String reason = ((LoginEvent) event).message;
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					int text = getResources().getIdentifier(reason, "string", getPackageName());
					DeviceHelper.showStyledToast(MainActivity.this, text != 0 ? getString(text) : reason, 0);
					logout();
				}
			});
		}
		else if (event instanceof DeviceEvent && ((DeviceEvent) event).code == 16)
		{
			// a guard tour changed: its reminder shows when it is due
			uiHandler.post(new DeferredAction(0));
		}
		else if (event instanceof AlarmEvent)
		{
			// Every alarm is saved and rings; another device's alarm also shows the banner.
			uiHandler.post(new DeferredAction2(event, 15));
			if (!((AlarmEvent) event).message.clientId.equals(BridaVelSystem.deviceUuid))
			{
				uiHandler.post(new DeferredAction2(findViewById(R.id.main_sos_notification), 17));
			}
		}
		else if (event instanceof JobEvent)
		{
			// A server job (pushed settings) was applied: the screen follows.
			uiHandler.post(new MainActivityTask(this, 2));
		}
	}

	/**
	 * What the chat asked other apps for comes back here: a gallery picture (request 10), a camera photo
	 * (11, into AppStorage.capturePath) or a file (12, a content Uri or FileDialog's RESULT_PATH). It is
	 * copied into its media folder and sent to the chat's target.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ChatLayout chat = (ChatLayout) findViewById(R.id.chatLayout);
		if (resultCode != RESULT_OK || chat == null || requestCode < 10 || requestCode > 12)
		{
			return;
		}
		String path = null;
		if (requestCode == 11)
		{
			path = AppStorage.captureUri != null && "content".equals(AppStorage.captureUri.getScheme())
					? copy(AppStorage.captureUri, AppStorage.capturePath) : AppStorage.capturePath;
		}
		else if (data != null && data.hasExtra("RESULT_PATH"))
		{
			path = data.getStringExtra("RESULT_PATH");
		}
		else if (data != null && data.getData() != null)
		{
			path = copy(data.getData(), AppStorage.getFolder(requestCode == 10 ? 3 : 5) + new File(String.valueOf(data.getData().getLastPathSegment())).getName());
		}
		if (path != null)
		{
			String name = new File(path).getName();
			chat.sendMessage(UUID.randomUUID(), name, name, path, requestCode == 12 ? 4 : 3);
		}
	}

	private String copy(Uri from, String path)
	{
		try (InputStream in = getContentResolver().openInputStream(from); OutputStream out = new FileOutputStream(path))
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				out.write(buffer, 0, n);
			}
			return path;
		}
		catch (IOException e)
		{
			DeviceHelper.logException(e);
			return null;
		}
	}

	@Override
	public void onBackPressed()
	{
		// The tab history (BridaVelSystem.handleBackPress) walks back; with nothing to close or pop, the task goes back.
		boolean panelOpen = contactsPanel != null && contactsPanel.getVisibility() == View.VISIBLE;
		int tab = tabHost.getCurrentTab();
		BridaVelSystem.handleBackPress();
		if (!panelOpen && tab == tabHost.getCurrentTab())
		{
			moveTaskToBack(true);
		}
	}

	/**
	 * The PTT key: down of KEYCODE_MEDIA_PLAY (126) presses the PTT button of the PTT panel,
	 * KEYCODE_MEDIA_STOP (86) releases it. Other keys are ignored.
	 */
	public void handleKeyEvent(KeyEvent event)
	{
		if (pttLayout == null || event.getAction() != KeyEvent.ACTION_DOWN)
		{
			return;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)
		{
			pttLayout.startTalk();
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP)
		{
			pttLayout.finishTalk(false);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The volume keys (the E360's knob too) open the volume popup, which takes the keys until it closes itself;
		// taken here, as the tab's window would take them first. A volume key set as the PTT key stays the PTT key.
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode != AppSettings.pttHardwareKey
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
		{
			app.ui2.VolumeDialog volume = new app.ui2.VolumeDialog(this);
			volume.audioManager = (android.media.AudioManager) getSystemService(AUDIO_SERVICE);
			com.bridavel.thirdparty.ZTE.e360KnobPressed = DeviceHelper.isE360Device();
			volume.show();
			return volume.dispatchKeyEvent(event);
		}
		// The back key walks the tab history: taken here, as the focused tab's own activity would take it first.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
			{
				onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The configured hardware PTT key talks while it is held.
		if (AppSettings.pttHardwareKey != 0 && keyCode == AppSettings.pttHardwareKey)
		{
			if (event.getRepeatCount() == 0)
			{
				handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (handleKey(keyCode, ""))
		{
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * A key released (keyCode) or a key broadcast (action): the hardware PTT key and the PTT up
	 * action release the PTT button, the PTT down action presses it, the SOS action starts an
	 * emergency. Returns whether the key was one of these.
	 */
	public static boolean handleKey(int keyCode, String action)
	{
		MainActivity activity = DeviceHelper.mainActivity;
		if (activity == null)
		{
			return false;
		}
		if ((AppSettings.pttHardwareKey != 0 && keyCode == AppSettings.pttHardwareKey)
				|| (action.length() > 0 && action.equals(AppSettings.pttUpAction)))
		{
			activity.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
			return true;
		}
		if (action.length() > 0 && action.equals(AppSettings.pttDownAction))
		{
			activity.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
			return true;
		}
		if (action.length() > 0 && action.equals(AppSettings.sosDownAction))
		{
			triggerEmergency();
			return true;
		}
		return false;
	}

	/** A broadcast forwarded by KeyEventReceiver (kind 0: a key action, see handleKey). */
	public static void handleBroadcast(int kind, String action)
	{
		if (kind == 0 && action != null)
		{
			handleKey(0, action);
		}
	}

	/**
	 * Starts an emergency as a long press on the screen SOS button does: the alarm goes to the
	 * server and the button blinks.
	 */
	public static void triggerEmergency()
	{
		MainActivity activity = DeviceHelper.mainActivity;
		if (activity == null || !(screenSosView instanceof SOSButton))
		{
			return;
		}
		activity.uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				((SOSButton) screenSosView).onLongClick(screenSosView);
			}
		});
	}

	/** Answers an offered call and opens its panel. */
	public void acceptCall(PendingCall call)
	{
		BridaVelSystem.acceptCall(call);
		openChat(call);
	}

	/** Opens the panel of an accepted call: the call panel for audio (type 0), else the video panel. */
	public void openChat(PendingCall call)
	{
		if (call.type == 0)
		{
			callController.refreshVisibility();
		}
		else
		{
			((VideoLayout) findViewById(R.id.videoLayout)).setSession(call, false);
		}
	}

	/** Asks the session to reconnect now instead of waiting for its retry timer. */
	public void reconnect()
	{
		BridaVelSystem.sendReconnect((byte) 1);
	}

	/** Speaks the text, or keeps it until the engine is ready (TtsInitListener speaks it then); silent with DisableTTS. */
	public void speak(String text)
	{
		if ("true".equals(AppSettings.disableTts))
		{
			return;
		}
		if (tts != null && ttsReady)
		{
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech");
		}
		else
		{
			pendingSpeech = text;
		}
	}

	/** Shows the guard-tour reminder for the tour with the given name and speaks it. */
	public void showTourAlarm(String tourName)
	{
		DeviceHelper.showStyledToast(this, tourName, 1);
		speak(tourName);
	}

	/** Brings the contacts tab back and refreshes its rows after the screen returns. */
	public void restoreState()
	{
		if (tabHost.getCurrentTab() == 0 && getCurrentActivity() instanceof SubscribersActivity)
		{
			((SubscribersActivity) getCurrentActivity()).rebuildLayout();
		}
	}

	/** Opens the settings tab so that server-pushed settings are shown with their new values. */
	public void prepareSettings()
	{
		tabHost.setCurrentTabByTag("settings");
	}

	/** Logs the user out, closes the client and returns to the login screen. */
	public void logout()
	{
		if (BridaVelSystem.localUserId != null)
		{
			BridaVelSystem.sendLogout(BridaVelSystem.localUserId);
		}
		if (AppSettings.logoutRequested)
		{
			// The user logged out: the next boot does not start into this account.
			AppSettings.logoutRequested = false;
			AppSettings.loginState = 0;
			AppSettings.saveSettings(this);
		}
		BridaVelSystem.shutdown();
		NotificationHelper2.cancelAll();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * Shows a user (mode 1), contact (2) or group (3) on the contacts tab; with select, the row
	 * gets the focus.
	 */
	public static void openTarget(UUID targetId, int mode, boolean select)
	{
		MainActivity activity = DeviceHelper.mainActivity;
		if (activity == null)
		{
			return;
		}
		activity.tabHost.setCurrentTab(0);
		if (activity.getCurrentActivity() instanceof SubscribersActivity)
		{
			SubscribersActivity subscribers = (SubscribersActivity) activity.getCurrentActivity();
			View row = SubscribersActivity.findViewByUuid(targetId, mode == 3 ? subscribers.groupTable : subscribers.deviceTable);
			if (row != null)
			{
				if (select)
				{
					row.requestFocus();
				}
				row.getParent().requestChildFocus(row, row);
			}
		}
	}
}
