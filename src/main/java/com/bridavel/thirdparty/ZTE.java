/*
 * Drives handset-specific hardware: a two-line LCD with caption and status text, a hardware key
 * handler, LED notification channels, an update-service binding and default-group storage.
 * Initialize must run first on a ZTE 350 device. It fetches the LCD service, registers the shared
 * singleton with three dispatchers, and shows the app name and version for two seconds before the
 * idle title and login state. After that, OnEvent redraws the LCD from call events and uses callId
 * to decide which call the display follows. settingsMode decides whether the caption and status
 * writers or drawSetting may draw.
 */
package com.bridavel.thirdparty;

import app.ui.DeferredAction;
import app.ui.NotificationHelper;
import app.ui.UpdateConnection;

import device.hardware.DeviceHelper;

import app.fleet.call.ActiveCall;

import app.events.DeviceEvent;
import app.events.EventListener;
import app.events.CallEvent2;

import app.settings.AppSettings;

import app.statusview.KeyHandler;

import app.welsafen.TourRecord;

import android.app.Activity;
import android.app.IGotaKeyMonitor;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.lcddisplay.ILcdDisplayService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.ztegota.mcptt.update.IUpdateService;

import java.util.UUID;

public class ZTE implements EventListener {

	private static final String TAG = "TestApp";

	/**
	 * Action that startUpdateService binds to, inside the update package.
	 */
	private static final String UPDATESERVICEINTENT = "com.ztegota.mcptt.update.updateservice_aidl";

	/**
	 * Stays null until Initialize runs on a ZTE 350, so every draw method does nothing on other
	 * devices.
	 */
	private static ILcdDisplayService mILcdDisplayService = null;
	/**
	 * Set only at the end of setup, so later Initialize calls skip it. If a step throws first, the
	 * catch swallows the exception and the flag stays false, so the next call runs the setup
	 * again.
	 */
	private static boolean initialized = false;
	
	// call currently shown on the LCD display
	private static UUID callId = UUID.fromString("00000000-0000-0000-0000-000000000000");
	
	public static IUpdateService mIUpdateService;	
	/**
	 * Filled by startUpdateService before it binds.
	 */
	public static String updateApk = "";

	/**
	 * When true, drawCaption and drawStatus do nothing and only drawSetting writes. When false,
	 * the opposite holds.
	 */
	public static boolean settingsMode = false;
	
    public static AudioManager audioManager = null;
    
    /**
     * The single instance that Initialize registers as a listener, so OnEvent runs on it.
     */
    private static ZTE singleton = new ZTE();

    /**
     * Music-stream volume read once during Initialize.
     */
    public static int audioVolume;
    
    /**
     * Does nothing unless the device is an E360. It ORs 0x80000000 into the current system UI
     * flags and keeps the flags already set.
     */
    public static void InitE360(Activity mActivity) {
    	if (!DeviceHelper.isE360Device()) return;
        
        int v = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        mActivity.getWindow().getDecorView().setSystemUiVisibility(v | 0x80000000);
    }

    public static boolean e360KnobPressed = false;
    public static NotificationChannel channel_tx = null, channel_rx=null;
    /**
     * Runs only when the device name contains e600 or the device is an E690, and only on API 26 or
     * later. It creates a silent transmit channel with a red light and a silent receive channel
     * with a green light.
     */
    public static void InitE6X0( Activity mActivity ){ 
        MainActivity activity = DeviceHelper.mainActivity;
    	String s = BridaVelSystem.getDeviceName();
    	if(!(s.contains("e600") || DeviceHelper.isE690Device())) return;
    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService( Context.NOTIFICATION_SERVICE );
        	channel_tx = NotificationHelper.createTxChannel();
        	NotificationHelper.clearSound(channel_tx);
        	NotificationHelper.enableLights(channel_tx);
        	NotificationHelper.setRedLight(channel_tx);
        	notificationManager.createNotificationChannel(channel_tx);
        	channel_rx = NotificationHelper.createRxChannel();
        	NotificationHelper.clearSound(channel_rx);
        	NotificationHelper.enableLights(channel_rx);
        	NotificationHelper.setGreenLight(channel_rx);
        	notificationManager.createNotificationChannel(channel_rx);
    	}
    }

	/**
	 * Connection passed to bindService by startUpdateService.
	 */
	private static ServiceConnection mServiceConnUpdate = new UpdateConnection(1);


	public static void Initialize() {
		if(!DeviceHelper.isZte350Device()) return;

		mILcdDisplayService = (ILcdDisplayService)DeviceHelper.broadcastContext.getSystemService("lcddisplay");
		if (mILcdDisplayService != null) {
			try {
				if( !initialized ){

					// The key monitor is optional. If it exists, the KeyHandler is attached under
					// the IGotaKeyHandler descriptor and then installed as the handler.
					IGotaKeyMonitor gotaKeyMonitor = (IGotaKeyMonitor)DeviceHelper.broadcastContext.getSystemService("gotakeymonitor");
					if(gotaKeyMonitor != null){
						KeyHandler handler = new KeyHandler();
						handler.attachInterface(handler,"android.app.IGotaKeyHandler");
						gotaKeyMonitor.setHandler(handler);
					}

					// The same listener receives status, state and notification events, all routed
					// to OnEvent.
					BridaVelSystem.statusEvents.addListener(singleton);
					BridaVelSystem.stateDispatcher.addListener(singleton);
					BridaVelSystem.notificationDispatcher.addListener(singleton);

					ZTE.drawCaption(DeviceHelper.broadcastContext.getString(com.bridavel.R.string.app_name));
					PackageInfo packageInfo = null;
					packageInfo = DeviceHelper.broadcastContext.getPackageManager().getPackageInfo(DeviceHelper.broadcastContext.getPackageName(), 0);
					// getPackageInfo may throw if the package is not found. The catch below
					// swallows that and leaves initialized false.
					ZTE.drawStatus(packageInfo.versionName);

					// Blocks the calling thread for two seconds so the name and version stay
					// visible.
					Thread.sleep(2000);

					ZTE.drawCaption(AppSettings.getIdleTitle());
					ZTE.drawStatus(BridaVelSystem.isConnected() ? DeviceHelper.broadcastContext.getResources().getString(com.bridavel.R.string.userauthenticated) : DeviceHelper.broadcastContext.getResources().getString(com.bridavel.R.string.notlogged));

					ZTE.audioManager = (AudioManager)DeviceHelper.broadcastContext.getSystemService(Context.AUDIO_SERVICE);
					ZTE.audioVolume = ZTE.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

					initialized = true;
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Resets the display mode and writes the text into the upper band, from (10,20) to (120,32),
	 * then refreshes the LCD.
	 */
	public static void drawCaption(String text) throws RemoteException
	{
	    if(ZTE.mILcdDisplayService != null && !settingsMode)
	    {
	        ZTE.mILcdDisplayService.initDisplayMode(1, 0);
	        ZTE.mILcdDisplayService.setDisplayString(text, new Rect(10, 20, 120, 32));
	        ZTE.mILcdDisplayService.updateLCDDisplay();
	    }
	}
	
	/**
	 * Mirror of drawCaption for settings mode. It writes the caption band and replaces the status
	 * band with itemStr in one refresh.
	 */
	public static void drawSetting(String text) throws RemoteException
	{
	    if(ZTE.mILcdDisplayService != null && settingsMode)
	    {
	        ZTE.mILcdDisplayService.initDisplayMode(1, 0);
	        ZTE.mILcdDisplayService.setDisplayString(text, new Rect(10, 20, 120, 32));
	        
	        final String itemStr = "";

	        ZTE.mILcdDisplayService.setStatusBarString(itemStr, new Rect(10, 34, 120, 48), 1);
	        ZTE.mILcdDisplayService.updateLCDDisplay();
	    }
	}

	/**
	 * Writes only the lower band, from (10,34) to (120,48). Unlike drawCaption it does not reset
	 * the display mode.
	 */
	public static void drawStatus(String text) throws RemoteException
	{
	    if(ZTE.mILcdDisplayService != null && !settingsMode)
	    {
	        ZTE.mILcdDisplayService.setStatusBarString(text, new Rect(10, 34, 120, 48), 1);
	        ZTE.mILcdDisplayService.updateLCDDisplay();
	    }
	}

	/**
	 * E360 only. new Handler() binds to the calling thread's Looper, so this must run on a thread
	 * that has one. DeferredAction(7) runs 100 ms later.
	 */
	public static void requestViewFocus() {
    	if (!DeviceHelper.isE360Device()) return;
		Handler handler =  new Handler();
		handler.postDelayed( new DeferredAction( 7 ), 100 );
	}
	    
	/**
	 * Returns early unless the device is an E360 and a group is selected. It then selects that
	 * group, keeps its id in AppSettings and pref_default_group, and refreshes contacts.
	 */
	public static void setSelectedGroup() {
		TourRecord mSelectedGroup = DeviceHelper.getSelectedGroup();
    	if (!DeviceHelper.isE360Device() || mSelectedGroup == null) return;
        
        UUID newGroup = mSelectedGroup.id;
        BridaVelSystem.selectGroup(newGroup);
        
        AppSettings.defaultGroupId = newGroup.toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DeviceHelper.applicationContext);
        if( prefs != null){
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("pref_default_group", AppSettings.defaultGroupId);
          // commit writes the preference synchronously before the contact refresh.
          editor.commit();
        }
        DeviceHelper.refreshContacts();

	}

		
	/**
	 * Stores the APK name, then binds explicitly to the update package. BIND_AUTO_CREATE starts
	 * the service if it is not running.
	 */
	public static void startUpdateService(String s)
	{
	  ZTE.updateApk = s;
	  Intent intent = new Intent();
	  intent.setAction(ZTE.UPDATESERVICEINTENT); 
	  intent.setPackage("com.ztegota.mcptt.update");
	  DeviceHelper.broadcastContext.bindService(intent, ZTE.mServiceConnUpdate, Context.BIND_AUTO_CREATE);
	}

	public static void switchPane() {
		// mainActivity must be non-null here, because restoreState is called without a check.
		MainActivity activity = DeviceHelper.mainActivity;
		// toggle between the two panes
		DeviceHelper.contactMode = DeviceHelper.contactMode == 0 ? 1 : 0;
		activity.restoreState();
		// On an E360 this re-requests focus 100 ms after the pane is restored.
		requestViewFocus();
	}

	@Override
	public void OnEvent(Object sender, Object eventObject) {
	 
	  try{
	    // Any String event resets the LCD to the idle title and login state, and the display stops
	    // following a call.
	    if(eventObject instanceof String) {
	      drawCaption( AppSettings.getIdleTitle() );
	      drawStatus( BridaVelSystem.isConnected() ? DeviceHelper.broadcastContext.getResources().getString(com.bridavel.R.string.userauthenticated) : DeviceHelper.broadcastContext.getResources().getString(com.bridavel.R.string.notlogged) ); 
	      callId = UUID.fromString("00000000-0000-0000-0000-000000000000");
	    }
	    else if(eventObject instanceof DeviceEvent){
	      short evcode = ((DeviceEvent)eventObject).code;
	      
	      // Codes 10 and 12 refresh only the caption. The status line keeps its text.
	      switch(evcode){
	      case 10:
	      case 12:
	        drawCaption( AppSettings.getIdleTitle() );
	        break;
	      }
	    }
	    else if(eventObject instanceof CallEvent2){
	      byte evtype = ((CallEvent2)eventObject).type;
	      String peer = ((CallEvent2)eventObject).peerName;
	      UUID ouid = ((CallEvent2)eventObject).userId;
	      ActiveCall call = ((CallEvent2)eventObject).call;
	      
          // Types 9/20 and 10/21 make the event's call the followed one, and 3/7/14/18 return to
          // idle. The other types redraw only when the event's call matches callId, so events for
          // other calls leave the display alone.
          switch(evtype){
          // Shows the release message under the followed call's peer name.
          case 6:
          case 17:{
	          if( callId.equals( call.callId ) ) {
                drawCaption( call.peerName );
                drawStatus( DeviceHelper.broadcastContext.getString(com.bridavel.R.string.callrelease) );
	          }
            break; 
          }
          
          case 1:
          case 12:{
	          if( callId.equals( call.callId ) ) {
	        	  // If the event's user is the local user, the caption is peerName when the local
	        	  // user owns the call, otherwise displayName. Example: the local user as owner
	        	  // gives peerName and "listening". Otherwise the event's peer is shown as
	        	  // "speaking".
	        	  if( ouid.equals( BridaVelSystem.localUserId ) ) {
	                drawCaption( ouid.equals(call.ownerId) ? call.peerName : call.displayName );
	        		drawStatus( DeviceHelper.applicationContext.getString(com.bridavel.R.string.listening) );
	        	  }else{
	                drawCaption( peer );
	                drawStatus( DeviceHelper.applicationContext.getString(com.bridavel.R.string.speaking) );
	        	  } 
	          }
            break; 
          }

          case 9:
	      case 20:{
	    	// Follows this call without checking callId first, so a new call takes over the
	    	// display.
	    	callId = call.callId;
	        if( ouid.equals( BridaVelSystem.localUserId ) ) {
	      	  if( ouid.equals(call.ownerId) ){
                 drawCaption( call.peerName);
	      	  }else{
                 drawCaption( call.displayName);
	      	  }
        	  drawStatus( DeviceHelper.applicationContext.getString(com.bridavel.R.string.listening) );
        	  
	        }else{
        	  drawCaption( peer );
        	  drawStatus( DeviceHelper.applicationContext.getString(com.bridavel.R.string.speaking) );
	        } 
	        break; 
	      }

          case 3:
	      case 7:
	      case 14:
	      case 18:{
	        // The display no longer follows any call, and it shows the idle title with login
	        // state.
	        callId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                drawCaption( AppSettings.getIdleTitle() );
                drawStatus( BridaVelSystem.isConnected() ? DeviceHelper.broadcastContext.getResources().getString(com.bridavel.R.string.userauthenticated) : DeviceHelper.broadcastContext.getResources().getString(com.bridavel.R.string.notlogged) );
	          break; 
	      }

          case 2:
          case 13:{
	          if( callId.equals( call.callId ) ) {
	        	  // Here the caption depends on who owns the call, not on the event's user.
	        	  if( call.ownerId.equals( BridaVelSystem.localUserId ) ) {
	                drawCaption( call.peerName );
	        	  }else{
	                drawCaption( call.displayName );
	        	  }
                drawStatus( DeviceHelper.broadcastContext.getString(com.bridavel.R.string.callrelease) );
	          }
            break; 
          }
          
          case 10:
          case 21:{
	          callId = call.callId; 
	          // The caption is always the call's peerName. Only the status text depends on whether
	          // the event's user is local.
	          if( ouid.equals( BridaVelSystem.localUserId ) ) {
	        	  drawCaption( call.peerName );
        		  drawStatus( DeviceHelper.broadcastContext.getString(com.bridavel.R.string.listening) );
	          }else{
                  drawCaption( call.peerName );
                  drawStatus( DeviceHelper.applicationContext.getString(com.bridavel.R.string.speaking) );
	          } 
	          break; 
	      }
	      
	      case 5:
          case 16:{
              // Same layout as 10/21, but only for the call already followed.
              if( callId.equals(call.callId) ) {
        	  if( ouid.equals( BridaVelSystem.localUserId ) ) {
                  drawCaption( call.peerName );
    	      	  drawStatus( DeviceHelper.broadcastContext.getString(com.bridavel.R.string.listening) );
    			}else{
    	      	  drawCaption( call.peerName );
    	      	  drawStatus( DeviceHelper.applicationContext.getString(com.bridavel.R.string.speaking) );
    			}
	        } 
	      	
	        break; 
          }

          }
        }
	  }
	  catch(RemoteException e){
	  }
	}
}
