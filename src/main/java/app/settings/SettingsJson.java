/*
 * Applies a JSON settings object from outside the app to its runtime state, and turns single
 * channels, custom keys, SIP contacts and accounts back into the JSON shapes that the same parser
 * reads. applySettings walks the token stream once and maps each top-level field name to an index.
 * For each index it reads the value and writes it to static AppSettings fields, to a
 * SharedPreferences editor, to AppSettings.putSetting keys, or to several of these, and it commits
 * the editor at the end or on failure. Array fields replace whole lists: old numbered keys are
 * removed, entries are rebuilt field by field, then rewritten with 1-based numbers. The ToJson
 * methods write fields in the order the parser needs to start and finish each entry.
 */
package app.settings;

import app.ui.FleetDatabase;
import app.ui.SelectedItem;
import app.codec.ProtocolCodes;
import ble.BleAccessoryManager;
import ble.DeviceReport;
import device.hardware.DeviceHelper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Holds only static members, so each piece of state it touches (the factory, the monitoringEnabled
 * gate, the settingsChanged flag and AppSettings) is shared by every caller in the process.
 */
public abstract class SettingsJson {
	
	/**
	 * One Jackson factory builds every parser and generator in this class; a Jackson JsonFactory
	 * can be shared across threads once it is configured.
	 */
	public static final JsonFactory jsonFactory = new JsonFactory();
	
	/**
	 * The input must be a single JSON object; reading stops at the first END_OBJECT token that the
	 * outer loop itself sees, so any nested objects have to be consumed by the array cases below.
	 */
	public static void applySettings(String jsons) {
		        
        // Minus one means the current token named no known setting, and the second switch then
        // does nothing for it.
        int currentSetting = -1;		
		
        // The parse state is reset to -1 before anything else is read.
        AppSettings.parseState = -1;
		
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(DeviceHelper.applicationContext);
    	// All preference writes go through this one editor and reach storage only at the commit
    	// after the loop or in the catch block.
    	SharedPreferences.Editor e = settings.edit();
    	
    	try {

    		com.fasterxml.jackson.core.JsonParser parser = jsonFactory.createParser(jsons);

    	    String currentName;
    	    
    	    // Volume switches carry over to the volume values that follow them
    	    boolean setEmergencyVolume = false;
    	    boolean setNotificationsVolume = false;
    	    
    	    // Each pass looks at one token; the cases below call nextToken themselves to step from
    	    // a field name onto its value, so the next pass starts on the following field name.
    	    while(parser.nextToken() != JsonToken.END_OBJECT) {
    	    	// The do-while body runs once; a break inside it ends the pass early and moves on
    	    	// to the next token.
    	    	var _setting_process0 = true;
    	    	do {
    	    
    	    	currentName = parser.getCurrentName();
				
    	    	// START_OBJECT has no current name, so the opening brace is passed over here.
    	    	if(currentName == null) break;

    	    	// Reset on every pass so a field name that matches nothing cannot reuse the
    	    	// previous field's index.
    	    	currentSetting = -1;
				
				switch(currentName) {
				case "AutoStart":
					currentSetting = 0;
					break;
				case "AutoLogin":
					currentSetting = 1;
					break;
				case "ShowOnBoot":
					currentSetting = 2;
					break;
				case "SmallScreen":
					currentSetting = 3;
					break;
				case "TxSound":
					currentSetting = 4;
					break;
				case "PttPressSound":
					currentSetting = 5;
					break;
				case "TxStopSound":
					currentSetting = 6;
					break;
				case "RxSound":
					currentSetting = 7;
					break;
				case "BusyTone":
					currentSetting = 8;
					break;
				case "SOSPressSound":
					currentSetting = 9;
					break;
				case "ConnectTone":
					currentSetting = 10;
					break;
				case "DisconnectTone":
					currentSetting = 11;
					break;
				case "PreSosSound":
					currentSetting = 12;
					break;
				case "BoostLevel":
					currentSetting = 13;
					break;
					
				case  "VibroPtt":
					currentSetting = 14;
					break;
				case "VibroText":
					currentSetting = 15;
					break;
				case "PttPopupOnCall":
					currentSetting = 16;
					break;
				case "PttKeepScreenOn":
					currentSetting = 17;
					break;
				case "PttStyle":
					currentSetting = 18;
					break;
				case "PttLockHardwarePtt":
					currentSetting = 19;
					break;
				case "PttHardwareKey":
					currentSetting = 20;
					break;
					
				case "EnableHeadsetButtonsInBackground":
					currentSetting = 21;
					break;    
				case "DisableBTHeadsetUsage":
					currentSetting = 22;
					break;
				case "DefaultGroupSelected":	
					currentSetting = 23;
					break;
				case "SetEmergencyVolume":
					currentSetting = 24;		
					break;  
				case "EmergencyVolume":
					currentSetting = 25;		
					break;  	
				case "SetNotificationVolume":
					currentSetting = 26;		
					break;  	
				case "NotificationVolume":
					currentSetting = 27;		
					break;    	
				case "DefaultGroup":	
					currentSetting = 28;
					break;
					
				case "LocationService":	
					currentSetting = 29;
					break;
				case "VideoResolution":	
					currentSetting = 30;
					break;	
				case "FlipRearCamera":	
					currentSetting = 31;
					break;		
				case "FlipRearCameraH":
					currentSetting = 32;	
					break;
				case "RemoteMonitoring":
					currentSetting = 33;	
					break;	

				case "LowBatteryLevel":
					currentSetting = 34;	
					break;		
				case "LowBatteryAnnouncement":
					currentSetting = 35;	
					break;		
				case "PreventCpuSleep":
					currentSetting = 36;	
					break;		
				case "CollectLocationsOffline":
					currentSetting = 37;	
					break;		
				case "PingServer":
					currentSetting = 38;	
					break;		
				case "DisableTts":
					currentSetting = 39;	
					break;		
				case "TtsLang":
					currentSetting = 40;	
					break;		
				case "DeleteEventsOlder":
					currentSetting = 41;	
					break;
				case "MaxChannels":
					currentSetting = 42;	
					break;
				case "OverrideSipContacts":
					currentSetting = 43;	
					break;
				case "AutomaticChannelAllocation":
					currentSetting = 44;	
					break;
				case "DeviceChannels":
					currentSetting = 45;	
					break;
				case "SipContacts":
					currentSetting = 46;	
					break;
				case "CustomKeys":
					currentSetting = 47;	
					break;
				case "DeviceAccounts":
					currentSetting = 48;	
					break;
					
				case "BluetoothPttDevices":
					currentSetting = 49;	
					break;
				}
				
				// Each case steps onto the value before reading it; reading it without that step
				// would return the field name token instead of the value.
				switch(currentSetting) {
				case 0:
					parser.nextToken();    				
					AppSettings.autoStart = parser.getBooleanValue();
					e.putBoolean("pref_autostart", AppSettings.autoStart);
					
					// AutoStart is kept twice: as a boolean preference and as its text form under
					// the same JSON name, for example true becomes "true".
					AppSettings.putSetting(currentName, parser.getValueAsString());					
					
					break;
				case 1:
					parser.nextToken();   
					AppSettings.autoLogin = parser.getBooleanValue();
    				e.putBoolean("pref_autologin", AppSettings.autoLogin);					

    				AppSettings.putSetting(currentName, parser.getValueAsString());		
    				
					break;
					
				case 2:
					parser.nextToken();
					// ShowOnBoot and SmallScreen are kept as strings and go only to putSetting,
					// not to the preference editor.
					AppSettings.showOnBoot = parser.getValueAsString();
					AppSettings.putSetting(currentName, parser.getValueAsString());						
					break;
				case 3:
					parser.nextToken();
					AppSettings.smallScreen = parser.getValueAsString();
					AppSettings.putSetting(currentName, parser.getValueAsString());		
					break;
				case 4:
					parser.nextToken();
					AppSettings.txSound = parser.getBooleanValue();
    				e.putBoolean("pref_tx_sound", AppSettings.txSound);	
					break;
				case 5:
					parser.nextToken();
					AppSettings.pttPressSound = parser.getBooleanValue();
    				e.putBoolean("pref_pttpress_sound", AppSettings.pttPressSound);	
					break;
				case 6:
					parser.nextToken();
					AppSettings.txStopSound = parser.getBooleanValue();
    				e.putBoolean("pref_txstop_sound", AppSettings.txStopSound);		
					break;
				case 7:
					parser.nextToken();
					AppSettings.rxSound = parser.getBooleanValue();
    				e.putBoolean("pref_rx_sound", AppSettings.rxSound);		
					break;
				case 8:
					parser.nextToken();
					AppSettings.busyTone = parser.getBooleanValue();
    				e.putBoolean("pref_busy_tone", AppSettings.busyTone);	
					break;
				case 9:
					parser.nextToken();
					AppSettings.sosPressSound = parser.getBooleanValue();
    				e.putBoolean("pref_sospress_sound", AppSettings.sosPressSound);	
					break;
				case 10:
					parser.nextToken();
					AppSettings.connectTone = parser.getBooleanValue();
    				e.putBoolean("pref_connect_tone", AppSettings.connectTone);		
					break;
				case 11:
					parser.nextToken();
					AppSettings.disconnectTone = parser.getBooleanValue();
    				e.putBoolean("pref_disconnect_tone", AppSettings.disconnectTone);		
					break;
				case 12:
					parser.nextToken();
					AppSettings.preSosSound = parser.getBooleanValue();
    				e.putBoolean("pref_presos_sound", AppSettings.preSosSound);			
					break;
				case 13:
					parser.nextToken();
					AppSettings.boostLevel = parser.getIntValue();
					// BoostLevel must be a JSON integer; a value of another type makes getIntValue
					// throw and ends the pass.
					e.putInt("pref_boost_level_v1", AppSettings.boostLevel);					
					break;
				case  14:
					parser.nextToken();
					AppSettings.vibroPtt = parser.getBooleanValue();
    				e.putBoolean("pref_vibro_ptt", AppSettings.vibroPtt);
					break;
				case 15:
					parser.nextToken();
					AppSettings.vibroText = parser.getBooleanValue();
    				e.putBoolean("pref_vibro_text", AppSettings.vibroText);
					break;
				case 16:
					parser.nextToken();
					AppSettings.pttPopupOnCall = parser.getBooleanValue();
    				e.putBoolean("pref_ptt_popup_oncall", AppSettings.pttPopupOnCall);
					break;
				case 17:
					parser.nextToken();
					AppSettings.pttKeepScreenOn = parser.getBooleanValue();
    				e.putBoolean("pref_ptt_keep_screen_on", AppSettings.pttKeepScreenOn);
					break;
				case 18:
					parser.nextToken();
					AppSettings.pttStyle = parser.getValueAsString();
    				e.putString("pref_ptt_style", AppSettings.pttStyle);
					break;
				case 19:
					// The value is stepped over and not applied, which keeps the token stream
					// lined up for the next field.
					parser.nextToken();
					break;
				case 20:
					parser.nextToken();
					AppSettings.pttHardwareKey = parser.getIntValue();
					e.putInt("pref_hardware_key", AppSettings.pttHardwareKey);
					// Stored under the key PTTKeyCode rather than the JSON field name; for example
					// 24 becomes the string "24".
					AppSettings.putSetting("PTTKeyCode", parser.getValueAsString());
					break;
				case 21:
					parser.nextToken();
					AppSettings.enableHeadsetButtonsInBackground = parser.getBooleanValue();
					e.putBoolean("pref_enable_headset_buttons_in_background", AppSettings.enableHeadsetButtonsInBackground);								
					break;
				case 22:
					parser.nextToken();
					AppSettings.disableBTHeadsetUsage = parser.getBooleanValue();
					e.putBoolean("pref_disable_btheadset_usage", AppSettings.disableBTHeadsetUsage);								
					break;
				case 23:
					parser.nextToken();   
					AppSettings.defaultGroupSelected = parser.getBooleanValue();
    				e.putBoolean("pref_default_group_selected", AppSettings.defaultGroupSelected);		
    				AppSettings.putSetting("SetDefaultSelected", parser.getValueAsString());				
					break;
				case 24:
					parser.nextToken();
					// This flag only takes effect if it comes before EmergencyVolume: with
					// SetEmergencyVolume true followed by EmergencyVolume 7, the stored volume is
					// 7; in the reverse order the volume reads the old flag value and is stored as
					// -1.
					setEmergencyVolume = parser.getBooleanValue();
					if(!setEmergencyVolume) {
						AppSettings.emergencyVolume = -1;
						e.putInt("pref_emergency_volume", AppSettings.emergencyVolume);
					}
					
					// settingsChanged is set here, for NotificationVolume and for DeviceAccounts,
					// and is never cleared in this class.
					settingsChanged = true;
					
					break;
				case 25:
					parser.nextToken();
					if(setEmergencyVolume)
						AppSettings.emergencyVolume = parser.getIntValue();
					else
						AppSettings.emergencyVolume = -1;
					e.putInt("pref_emergency_volume", AppSettings.emergencyVolume);
					break;
				case 26:
					parser.nextToken();
					// When false, the stored NotificationVolume key is dropped at once, and a
					// later NotificationVolume value is also dropped rather than stored.
					setNotificationsVolume = parser.getBooleanValue();
					
					if(!setNotificationsVolume) {
						AppSettings.removeSetting("NotificationVolume");
					}
					
					settingsChanged = true;
					
					break;
				case 27:
					parser.nextToken();
					if(setNotificationsVolume)
						AppSettings.putSetting("NotificationVolume", parser.getValueAsString());
					else
						AppSettings.removeSetting("NotificationVolume");
					break;
				case 28:
					parser.nextToken();    				
					AppSettings.defaultGroupId = parser.getValueAsString();
					// Other code is notified of the new default group id before the DefaultGroup
					// key is removed from the stored settings.
					AppSettings.notifyDefaultGroup(true);
					AppSettings.removeSetting("DefaultGroup");
					break;
				case 29:
					parser.nextToken(); 
					AppSettings.locationService = parser.getValueAsString();
					e.putString("pref_location_service", AppSettings.locationService);
					break;
				case 30:
					// The VideoResolution value is stepped over and not stored.
					parser.nextToken();	
					break;
				case 31:
					parser.nextToken();    				
					AppSettings.flipRearCamera = parser.getBooleanValue();
					e.putBoolean("pref_flip_rear_camera", AppSettings.flipRearCamera);
					
					AppSettings.putSetting(currentName, parser.getValueAsString());					
					
					break;
				case 32:
					parser.nextToken();    				
					AppSettings.flipRearCameraH = parser.getBooleanValue();
					e.putBoolean("pref_flip_rear_camera_h", AppSettings.flipRearCameraH);
					break;
				case 33:
					parser.nextToken();   
					// RemoteMonitoring is applied only while monitoringEnabled is true; otherwise
					// the value is read past and the current setting stays as it was.
					if(monitoringEnabled) {
						AppSettings.remoteMonitoring = parser.getBooleanValue();
	    				e.putBoolean("pref_allow_remote_monitoring", AppSettings.remoteMonitoring);							

	    				AppSettings.putSetting(currentName, parser.getValueAsString());
					}
					
					break;
				case 34:
					parser.nextToken();    				
					AppSettings.lowBatteryLevel = parser.getIntValue();
					// The integer is also saved as a string preference; for example 15 is kept in
					// the field as 15 and in preferences as "15".
					e.putString("pref_low_battery_level", parser.getValueAsString());
					
					AppSettings.putSetting(currentName, parser.getValueAsString());					
					
					break;
				case 35:
					parser.nextToken();    				
					AppSettings.lowBatteryAnnouncement = parser.getValueAsString();
					
					AppSettings.putSetting("LowBatteryWarning", parser.getValueAsString());					
					
					break;
				case 36:
					parser.nextToken();    				
					AppSettings.preventCpuSleep = parser.getBooleanValue();
					e.putBoolean("pref_prevent_cpu_sleep", AppSettings.preventCpuSleep);					
					break;
				case 37:
					parser.nextToken();    				
					AppSettings.collectLocationsOffline = parser.getBooleanValue();
					e.putBoolean("pref_collect_locations_offline", AppSettings.collectLocationsOffline);					
					break;
				case 38:
					parser.nextToken();    				
					AppSettings.pingServer = parser.getBooleanValue();
					e.putBoolean("pref_ping_server", AppSettings.pingServer);		
					
					AppSettings.putSetting(currentName, parser.getValueAsString());
					
					break;
				case 39:
					parser.nextToken();    				
					AppSettings.disableTts = parser.getValueAsString();
					
					// DisableTts and TtsLang are saved under the keys DisableTTS and TTSLang.
					AppSettings.putSetting("DisableTTS", parser.getValueAsString());
					break;
				case 40:
					parser.nextToken();    				
					AppSettings.ttsLanguage = parser.getValueAsString();
					
					AppSettings.putSetting("TTSLang", parser.getValueAsString());
					break;
				case 41:
					parser.nextToken();    				
					AppSettings.deleteEventsOlder = parser.getIntValue();
					e.putString("pref_delete_events_older", parser.getValueAsString());
					break;
				case 42:
					parser.nextToken();    				
					AppSettings.maxChannels = parser.getIntValue();
					AppSettings.putSetting("MaxChannels", parser.getValueAsString());		
					break;
				case 43:
					parser.nextToken();    				
					AppSettings.overrideSipContacts = parser.getBooleanValue();
					AppSettings.putSetting(currentName, parser.getValueAsString());	
					break;
				case 44:
					parser.nextToken();    				
					AppSettings.automaticChannelAllocation = parser.getBooleanValue();
					AppSettings.putSetting(currentName, parser.getValueAsString());	
					break;
				case 45:
					// Every channel slot is emptied before the array is read, and only slots that
					// held a name lose their CHn key, so channels missing from the new array end
					// up empty.
					for(var i = 0; i < AppSettings.deviceChannels.length; i++) {
						if(!AppSettings.deviceChannels[i].equals("")) {
							AppSettings.removeSetting("CH" + (i + 1));
						}
						
						AppSettings.deviceChannels[i] = "";
					}
					
					// channel number read last, applied to the next channel name
					int n = 0;
					
					loop:
					while(parser.nextToken() != JsonToken.END_ARRAY) {
						var _setting_process = true;
						do {
						
						currentName = parser.getCurrentName();
						
						if(currentName == null) break;
						
						switch(currentName) {
						case "ChannelNum":
							parser.nextToken();
							n = parser.getIntValue();
							break;
						case "ChannelName":
							parser.nextToken();
							
							// Only numbers from 1 to the array length are stored; for example
							// ChannelNum 3 with ChannelName "Ops" sets slot 2 and key CH3, while 0
							// or a number past the end is ignored.
							if(n > 0 && n <= AppSettings.deviceChannels.length) {
								AppSettings.deviceChannels[n-1] = parser.getValueAsString();								
								AppSettings.putSetting("CH" + n, parser.getValueAsString());										
							}
							
							// Resetting to 0 means a ChannelName with no ChannelNum before it in
							// the same entry is dropped.
							n = 0;
							
							continue loop;
						}
						
						} while(!_setting_process);
					}					
					break;					
				case 46:				

					// The SipName and SipAddress keys are numbered from 1 up to the old list size;
					// they are removed before the list is cleared, because the old size is needed
					// for the count.
					for(var i = 1; i <= AppSettings.sipContacts.size(); i++) {	
						
						AppSettings.removeSetting("SipName" + i);
						AppSettings.removeSetting("SipAddress" + i);
					}
					
					AppSettings.sipContacts.clear();
					
					SipContact sipContact = null;
					
					while(parser.nextToken() != JsonToken.END_ARRAY) {
						var _setting_process = true;
						do {
						
						currentName = parser.getCurrentName();
						
						if(currentName == null) break;
						
						switch(currentName) {
						// SipName starts a new contact and SipAddress completes it and adds it, so
						// each entry must list its name before its address.
						case "SipName":
							sipContact = new SipContact();
							parser.nextToken();
							sipContact.name = parser.getValueAsString();
							break;
						case "SipAddress":
							parser.nextToken();
							sipContact.address = parser.getValueAsString();
							
							AppSettings.sipContacts.add(sipContact);
							
							break;
						}
						
						} while(!_setting_process);
					}

					
					// The contacts are written back with new 1-based numbers in the order they
					// arrived, so two contacts give SipName1 and SipAddress1, then SipName2 and
					// SipAddress2.
					for(var i = 0; i < AppSettings.sipContacts.size(); i++) {						
						var sipContact2 = (SipContact)AppSettings.sipContacts.get(i);
						
						AppSettings.putSetting("SipName" + (i + 1), sipContact2.name);	
						AppSettings.putSetting("SipAddress" + (i + 1), sipContact2.address);	
					}
					
					break;
					
				case 47:	
					// The stored keys for the old list are removed by their 1-based index before
					// the list is cleared.
					for(var i = 1; i <= AppSettings.customKeys.size(); i++) {						
						AppSettings.removeSetting("KeyName" + i);	
						AppSettings.removeSetting("KeyCode" + i);	
						AppSettings.removeSetting("KeyIntent" + i);
						AppSettings.removeSetting("KeyCommand" + i);
						AppSettings.removeSetting("KeyStatusId" + i);
					}
					
					AppSettings.customKeys.clear();
					
					CustomKey customKey = null;
					
					while(parser.nextToken() != JsonToken.END_ARRAY) {
						var _setting_process = true;
						do {
						
						currentName = parser.getCurrentName();
						
						if(currentName == null) break;
						
						switch(currentName) {
						case "KeyCode":
							// KeyCode starts a new key and KeyName completes it and adds it; the
							// fields between them fill in the key that was most recently started.
							customKey = new CustomKey();
							parser.nextToken();
							customKey.code = parser.getIntValue();
							break;
						case "KeyIntent":
							parser.nextToken();
							customKey.intent = parser.getValueAsString();
							break;
						case "KeyCommand":
							parser.nextToken();
							
							int value = parser.getShortValue();
							
							// wire codes 1..8 map to commands 2..9, anything else to 1
							switch(value) {
							case 1:
								customKey.command = 2;
								break;
							case 2:
								customKey.command = 3;
								break;
							case 3:
								customKey.command = 4;
								break;
							case 4:
								customKey.command = 5;
								break;
							case 5:
								customKey.command = 6;
								break;
							case 6:
								customKey.command = 7;
								break;
							case 7:
								customKey.command = 8;
								break;
							case 8:
								customKey.command = 9;
								break;

							default:
								customKey.command = 1;
								break;
							}
							
							break;
						case "KeyStatusId":
							parser.nextToken();
							// UUID.fromString throws on text that is not in UUID form, which ends
							// the pass; the caught exception then commits only the edits made so
							// far.
							customKey.statusId = UUID.fromString(parser.getValueAsString());
							break;
						case "KeyReceiverId":
							parser.nextToken();
							customKey.receiverId = UUID.fromString(parser.getValueAsString());
							break;
						case "KeyReceiverType":
							parser.nextToken();
							customKey.receiverType = parser.getIntValue();
							break;
						case "KeyMessage":
							parser.nextToken();
							customKey.message = parser.getValueAsString();
							break;
						case "KeyName":
							parser.nextToken();
							customKey.name = parser.getValueAsString();					
							
							AppSettings.customKeys.add(customKey);
							
							break;
						}
						} while(!_setting_process);
					}					
				
					for(var i = 0; i < AppSettings.customKeys.size(); i++) {						
						var customKey2 = (CustomKey)AppSettings.customKeys.get(i);
						
						AppSettings.putSetting("KeyName" + (i + 1), customKey2.name);	
						AppSettings.putSetting("KeyCode" + (i + 1), String.valueOf(customKey2.code));	
						AppSettings.putSetting("KeyIntent" + (i + 1), customKey2.intent);	

						// The command is converted with ProtocolCodes.toWireCode before it is
						// stored; only commands 3, 4 and 5 also store their extra fields, as in
						// keyToJson.
						AppSettings.putSetting("KeyCommand" + (i + 1), String.valueOf(ProtocolCodes.toWireCode(customKey2.command)));							
						if(customKey2.command == 3) {
							AppSettings.putSetting("KeyStatusId" + (i + 1), customKey2.statusId.toString());
						}
						
						if(customKey2.command == 4) {
							AppSettings.putSetting("KeyReceiverId" + (i + 1), customKey2.receiverId.toString());
							AppSettings.putSetting("KeyReceiverType" + (i + 1), String.valueOf(customKey2.receiverType));
						}
						
						if(customKey2.command == 5) {
							AppSettings.putSetting("KeyReceiverId" + (i + 1), customKey2.receiverId.toString());
							AppSettings.putSetting("KeyReceiverType" + (i + 1), String.valueOf(customKey2.receiverType));
							AppSettings.putSetting("KeyMessage" + (i + 1), customKey2.message);
						}
					}
					
					break;
					
				case 48:
					// Every stored account is deleted before the array is read, so the array
					// replaces the whole account list.
					FleetDatabase fd = new FleetDatabase(DeviceHelper.applicationContext);
					
					fd.deleteUsers();
					
					var id = "";
					var login = "";
					var password = "";
					var savePassword = false;					
					
					while(parser.nextToken() != JsonToken.END_ARRAY) {
						currentName = parser.getCurrentName();
						
						if(currentName == null) continue;
						
						switch(currentName) {
						case "ID":			
							parser.nextToken();
							
							id = parser.getValueAsString();
							
							break;
						case "Login":			
							parser.nextToken();
							
							login = parser.getValueAsString();
							
							break;
						case "Password":				
							parser.nextToken();						
							
							password = parser.getValueAsString();
							
							break;
						case "SavePassword":				
							parser.nextToken();						
							
							savePassword = parser.getValueAsBoolean();
							
							break;
						// ServerAddress is the field that completes an account: the ID, Login,
						// Password and SavePassword read before it go into the inserted row, so it
						// must come last in each entry.
						case "ServerAddress":				
							parser.nextToken();						
							
							String _serverAddress = parser.getValueAsString();
							
							SelectedItem item = new SelectedItem(0, login, password, _serverAddress, null, UUID.fromString(id), "",  savePassword);
							fd.insertUser(item);
							
							break;

						}
					}	
					
					// skip to the selected account id that follows the array
					parser.nextToken();						
					parser.nextToken();						

					// The id that follows the array picks the account to log in with; if no stored
					// account has that id, the login keys are left as they were.
					SelectedItem item = fd.loadUser(UUID.fromString(parser.getValueAsString()));
					
					if(item != null) {
						e.putInt("UserID", item.id);
					
						
						// The chosen account's name, password and server are copied into the
						// settings, and ForceLoginCredentials is set to True.
						AppSettings.putSetting("ForceLoginCredentials", "True");
    					AppSettings.putSetting("LoginName", item.name);
    					AppSettings.putSetting("Password", item.password);
    					AppSettings.putSetting("Server", item.server);
					}		
					
					settingsChanged = true;
					
					break;
					
				case 49:
					ArrayList<DeviceReport> reports = new ArrayList<DeviceReport>();
					
					String assignDeviceName = "";
					String assignAddress = "";
					boolean assignIsPtt = false;
					boolean assignIsSos = false;
					
					while(true) {
						var token = parser.nextToken();
						
						if(token == JsonToken.END_ARRAY) break;
						
						// When an entry object closes, it is kept only if it is marked as PTT, SOS
						// or both; entries with neither flag are left out of the list.
						if(token == JsonToken.END_OBJECT) {
							if(assignIsPtt || assignIsSos)
								reports.add(new DeviceReport(assignDeviceName, assignAddress, assignIsPtt, assignIsSos));
						}
						
						currentName = parser.getCurrentName();
						
						if(currentName == null) continue;
					
						switch(currentName) {
						case "Name":			
							parser.nextToken();
							
							assignDeviceName = parser.getText();
							
							break;
						case "Address":			
							parser.nextToken();
							
							assignAddress = parser.getText();
							
							break;
						case "IsPtt":
							parser.nextToken();
							
							assignIsPtt = parser.getValueAsBoolean();
							
							break;
						case "IsSos":
							parser.nextToken();
							
							assignIsSos = parser.getValueAsBoolean();
							
							break;
						}
					}
					
					// The whole list is passed on in one call after the array has been read,
					// including an empty list when no entry qualified.
					BleAccessoryManager.applyDeviceAssignments(reports);
					
					break;
				}		
				
				// Leaves the single-run do-while once this field has been handled.
				break;
				
    	    	} while(!_setting_process0);
    	    }
    	    
    	    // A throw (a wrong token type, a malformed UUID, a null field) ends the pass early; the
    	    // preference edits made before it are committed all the same, as the AppSettings fields
    	    // and putSetting calls already made stay applied.
    	    e.commit();
    	    
    	}catch(Exception ex) {
    		// The exception is not rethrown, so the caller cannot tell a pass that stopped early
    		// from one that finished.
    		e.commit();
    	}

	}
	
	/**
	 * Produces the object shape that a DeviceChannels entry takes in applySettings, for example 2
	 * and "Ops" give {"ChannelNum":2,"ChannelName":"Ops"}, and returns an empty string if writing
	 * fails.
	 */
	public static String channelToJson(int number, String name) {
         try {

        	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

      		com.fasterxml.jackson.core.JsonGenerator jsonGenerator = jsonFactory.createGenerator(outputStream);
      		
      		jsonGenerator.writeStartObject();	                      

      		jsonGenerator.writeNumberField("ChannelNum", number);
      		jsonGenerator.writeStringField("ChannelName", name);

      		jsonGenerator.writeEndObject();	  
      	    
      	    // The generator buffers its output, so it must be flushed before the bytes are taken
      	    // from the stream, or the result could be empty or cut short.
      	    jsonGenerator.flush();
      	    outputStream.flush();
      	    
          	return new String(outputStream.toByteArray());
         }
         catch(Exception ex) {
         }
         
         return "";
	}
	
	/**
	 * Gate checked by applySettings for RemoteMonitoring; while it is false, that field in
	 * incoming settings has no effect.
	 */
	public static boolean monitoringEnabled = false;
	
	/**
	 * KeyCode is written first and KeyName last because applySettings starts a key on KeyCode and
	 * adds it on KeyName; for command 4 the output also carries KeyReceiverId and KeyReceiverType.
	 */
	public static String keyToJson(CustomKey key) {
         try {

        	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

      		com.fasterxml.jackson.core.JsonGenerator jsonGenerator = jsonFactory.createGenerator(outputStream);
      		
      		jsonGenerator.writeStartObject();	                      

      		jsonGenerator.writeNumberField("KeyCode", key.code);	
      		jsonGenerator.writeStringField("KeyIntent", key.intent);

      		// The internal command number is written through ProtocolCodes.toWireCode, the same
      		// conversion applySettings uses when it stores KeyCommand.
      		jsonGenerator.writeNumberField("KeyCommand", ProtocolCodes.toWireCode(key.command));	
      		
      		if(key.command == 3) {
	      		jsonGenerator.writeStringField("KeyStatusId", key.statusId.toString());
      		}
      		
      		if(key.command == 4) {
	      		jsonGenerator.writeStringField("KeyReceiverId", key.receiverId.toString());
	      		jsonGenerator.writeNumberField("KeyReceiverType", key.receiverType);	
      		}
      		
      		if(key.command == 5) {
	      		jsonGenerator.writeStringField("KeyReceiverId", key.receiverId.toString());
	      		jsonGenerator.writeNumberField("KeyReceiverType", key.receiverType);	
	      		jsonGenerator.writeStringField("KeyMessage", key.message);
      		}
      		
      		jsonGenerator.writeStringField("KeyName", key.name);
      		

      		jsonGenerator.writeEndObject();	  
      	    
      	    jsonGenerator.flush();
      	    outputStream.flush();
      	    
          	return new String(outputStream.toByteArray());
         }
         catch(Exception ex) {
         }
         
         // Any exception, including one from a null field, gives an empty string instead of
         // partial JSON.
         return "";
	}
	
	/**
	 * SipName comes before SipAddress to match applySettings, which creates a contact on the name
	 * and adds it on the address.
	 */
	public static String sipContactToJson(SipContact sipContact) {
        try {

       	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

     		com.fasterxml.jackson.core.JsonGenerator jsonGenerator = jsonFactory.createGenerator(outputStream);
     		
     		jsonGenerator.writeStartObject();	                      



     		jsonGenerator.writeStringField("SipName", sipContact.name);
			jsonGenerator.writeStringField("SipAddress", sipContact.address);

     		jsonGenerator.writeEndObject();	  
     	    
     	    jsonGenerator.flush();
     	    outputStream.flush();
     	    
         	return new String(outputStream.toByteArray());
        }
        catch(Exception ex) {
        }
        
        return "";
	}
	
	/**
	 * Raised by applySettings when emergency volume, notification volume or accounts are applied,
	 * and never cleared in this class.
	 */
	public static boolean settingsChanged = false;
	
	public static final HashMap map = new HashMap<>();
	
	
	/**
	 * ServerAddress is written last because applySettings inserts an account when it reads that
	 * field, using the ID, Login, Password and SavePassword values read before it.
	 */
	public static String accountToJson(SelectedItem item) {
        try {

       	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

     		com.fasterxml.jackson.core.JsonGenerator jsonGenerator = jsonFactory.createGenerator(outputStream);
     		
     		jsonGenerator.writeStartObject();	                      



     		jsonGenerator.writeStringField("ID", item.uuid.toString());
			jsonGenerator.writeStringField("Login", item.name);
			jsonGenerator.writeStringField("Password", item.password);
			jsonGenerator.writeBooleanField("SavePassword", item.savePassword);
			jsonGenerator.writeStringField("ServerAddress", item.server);

     		jsonGenerator.writeEndObject();	  
     	    
     	    jsonGenerator.flush();
     	    outputStream.flush();
     	    
         	return new String(outputStream.toByteArray());
        }
        catch(Exception ex) {
        }
        
        return "";
	}

	
}
