/*
 * Listens for four broadcasts: wired headset plug, Bluetooth headset connection, SCO audio state
 * and vendor headset commands. headsetConnected is one shared flag that wired and Bluetooth
 * changes both overwrite. Each real change is logged and sent as a HeadsetEvent through
 * eventDispatcher. An SCO connection schedules an audio refresh. Vendor commands become key
 * presses or an emergency trigger. The action checks are separate ifs, but an intent has one
 * action, so at most one block runs.
 */
package app.ui;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.client.audiovideo.SoundManager;
import device.hardware.DeviceHelper;
import app.events.HeadsetEvent;

public final class HeadsetReceiver extends BroadcastReceiver
{
	public static final MultiTypeCallback eventDispatcher;
	/**
	 * Serves as the event source for Bluetooth and SCO events; the wired event passes this
	 * instead.
	 */
	public static HeadsetReceiver instance;

	/**
	 * Wired and Bluetooth paths share this flag, so the latest change of either wins. For example,
	 * a wired plug-in sets it true, then a Bluetooth disconnect broadcast sets it false.
	 */
	public static boolean headsetConnected;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
		{
			AppLog.logVerbose("HeadsetPlugReceiver", "Intent.ACTION_HEADSET_PLUG");
			
			// A missing extra defaults to 0, which reads as unplugged.
			boolean flag_plugged = (intent.getIntExtra("state", 0) == 1);
			boolean flag_microphone = (intent.getIntExtra("microphone", 0) == 1);

			// Events fire only on an actual change, so repeated identical broadcasts are ignored.
			if (flag_plugged != headsetConnected)
			{
				headsetConnected = flag_plugged;
				AppLog.logVerbose("HeadsetPlugReceiver", "headset Wire " + (headsetConnected ? "connected" : "disconnected"));
				HeadsetEvent headsetEvent = new HeadsetEvent(headsetConnected, "Wire");
				MultiTypeCallback multiTypeCallback = eventDispatcher;
				multiTypeCallback.dispatchEvent(this, headsetEvent);
			}
		}

		if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
		{
			int extraState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
			// Any state besides the three named ones, including a missing extra, is logged as
			// disconnected.
			String state = "STATE_DISCONNECTED";
			switch (extraState)
			{
				case BluetoothProfile.STATE_CONNECTING:
				{
					state = "STATE_CONNECTING"; break;
				}

				case BluetoothProfile.STATE_CONNECTED:
				{
					state = "STATE_CONNECTED"; break;
				}

				case BluetoothProfile.STATE_DISCONNECTING:
				{
					state = "STATE_DISCONNECTING"; break;
				}
			}
			AppLog.logVerbose("HeadsetPlugReceiver", "ACTION_CONNECTION_STATE_CHANGED (" + state + ")");
			// Only STATE_CONNECTED counts as connected; connecting and disconnecting both count as
			// not connected.
			boolean bootbit2 = (extraState == BluetoothProfile.STATE_CONNECTED);

			if (bootbit2 != headsetConnected)
			{
				headsetConnected = bootbit2;
				AppLog.logVerbose("HeadsetPlugReceiver", "headset Bluetooth " + (headsetConnected ? "connected" : "disconnected"));
				HeadsetEvent headsetEvent = new HeadsetEvent(headsetConnected, "Bluetooth");
				eventDispatcher.dispatchEvent(instance, headsetEvent);
			}
		}
		if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
		{
			int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
			// This second read replaces the first, so a missing extra is treated as disconnected.
			state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
			switch (state)
			{
				case AudioManager.SCO_AUDIO_STATE_CONNECTED:
				{
					AppLog.logVerbose("HeadsetPlugReceiver", "SCO_AUDIO_STATE_CONNECTED");
					break;
				}
				case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
				{
					AppLog.logVerbose("HeadsetPlugReceiver", "SCO_AUDIO_STATE_DISCONNECTED");
					// The event re-sends the current flag, true, instead of a change, and it is
					// sent only while a headset is marked connected.
					if (headsetConnected)
					{
						HeadsetEvent headsetEvent = new HeadsetEvent(headsetConnected, "Bluetooth");
						eventDispatcher.dispatchEvent(instance, headsetEvent);
					}
					break;
				}
				case AudioManager.SCO_AUDIO_STATE_CONNECTING:
				{
					AppLog.logVerbose("HeadsetPlugReceiver", "SCO_AUDIO_STATE_CONNECTING");
					break;
				}
				case AudioManager.SCO_AUDIO_STATE_ERROR:
				{
					AppLog.logVerbose("HeadsetPlugReceiver", "SCO_AUDIO_STATE_ERROR");
					break;
				}
				default:
				{

				}
			}
			// Runs after the logging switch; only the connected state schedules the refresh.
			switch (state)
			{
				case AudioManager.SCO_AUDIO_STATE_CONNECTED:
				{
					SoundManager.scheduleAudioRefresh();
					break;
				}
				default:
				{
					break;
				}
			}
		}
    	if (intent.getAction().equals(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT))
		{
		    AppLog.logVerbose("HeadsetPlugReceiver","BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT");
		    
			String cmd = intent.getStringExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
			
			// A missing command becomes an empty string, so the equals checks below work on it.
			if(cmd == null)
			    cmd = "";
			    
			// Vendor AT commands for the talk key: press and release
			if(cmd.equals("AT+CTKST=0,1"))
			{
			    // These two commands go to the main activity's key handler, while the
			    // argument-based path below goes through BridaVelSystem with the flag true.
			    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, 126);
			    DeviceHelper.mainActivity.handleKeyEvent(event);
			}
			else if(cmd.equals("AT+CTKST=0,0"))
			{
			    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, 86);
			    DeviceHelper.mainActivity.handleKeyEvent(event);
			}
	        else
	        {
	            Object[] extra = (Object[])intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
	            // Inside the try, a null array, too few entries or a non-Integer second entry
	            // throws, and the event is dropped silently.
	            try
	            {
	                if (extra[0].equals("TALK"))
	                {
	                    // 1 sends a play key-down and 0 a stop key-down; any other value is
	                    // ignored.
	                    if((Integer)extra[1] == 1)
	                    {
	                        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0, 0);
	                        BridaVelSystem.handleKeyEvent(event, true);
	                    }
	                    else if((Integer)extra[1] == 0)
	                    {
	                        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0, 0);
	                        BridaVelSystem.handleKeyEvent(event, true);
	                    }
	                }
	                else if (extra[0].equals("SOS"))
	                {
	                	AppLog.logVerbose("HeadsetPlugReceiver","RG310BT SOS ");
	                	
	                	if((Integer)extra[1] ==1) {
	                		// The emergency fires only for value 1 and only when a main activity
	                		// exists.
	                		if (DeviceHelper.mainActivity != null)
	                			MainActivity.triggerEmergency();
	                	}
	                }
	            }
	            catch (Exception e)
	            {
	            }
            }
		}
	}

	static
	{
		// The dispatcher is created once, when the class loads.
		eventDispatcher = new MultiTypeCallback(8);
	}
    
}
