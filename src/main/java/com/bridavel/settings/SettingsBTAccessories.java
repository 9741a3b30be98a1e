package com.bridavel.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.ui.DeferredAction2;
import app.ui.MultiTypeCallback;
import app.ui2.ItemHolder;
import ble.BleAccessoryManager;
import ble.PttDevice;
import ble.ScannedDevice;
import com.bridavel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings tab: the Bluetooth accessories used for PTT (first field) and SOS (second field).
 * A field opens the list of announced devices ("name address"); the choice (MultiTypeCallback
 * default kind) becomes firstDevice/secondDevice and is assigned to the accessory manager.
 */
public class SettingsBTAccessories extends Activity
{
	public static SettingsBTAccessories instance;
	public static final ArrayList<String> deviceNames = new ArrayList<String>();
	public static final HashMap<String, PttDevice> devicesByAddress = new HashMap<String, PttDevice>();
	public static boolean autoAssignDisabled;
	public final ble.AccessoryScanner scanner = new ble.AccessoryScanner();

	public ItemHolder selectorPopup;
	public TextView firstField;
	public TextView secondField;
	public TextView activeField;
	public PttDevice firstDevice;
	public PttDevice secondDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_accessories);
		firstField = (TextView) findViewById(R.id.settings_ptt_device);
		secondField = (TextView) findViewById(R.id.settings_sos_device);
		View.OnClickListener pick = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				activeField = (TextView) view;
				selectorPopup = new ItemHolder(SettingsBTAccessories.this);
				selectorPopup.selector = new MultiTypeCallback(SettingsBTAccessories.this, 0);
				selectorPopup.show(view, deviceNames.toArray(new String[deviceNames.size()]), -1);
			}
		};
		firstField.setOnClickListener(pick);
		secondField.setOnClickListener(pick);
		CheckBox autoAssign = (CheckBox) findViewById(R.id.settings_auto_assign);
		autoAssign.setChecked(!autoAssignDisabled);
		autoAssign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				autoAssignDisabled = !checked;
			}
		});
		firstDevice = BleAccessoryManager.pttDevice;
		secondDevice = BleAccessoryManager.sosDevice;
		instance = this;
		updateViews();
	}

	/** An opened tab looks for the buttons nearby (17 s, DeferredAction2 12). */
	@Override
	protected void onResume()
	{
		super.onResume();
		runOnUiThread(new DeferredAction2(PttDevice.namePrefixes.toArray(new String[0]), 12));
	}

	@Override
	protected void onDestroy()
	{
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Shows the chosen devices and hands a new choice to the accessory manager as the PTT or SOS
	 * device.
	 */
	public void updateViews()
	{
		if (firstDevice != null && firstDevice != BleAccessoryManager.pttDevice)
		{
			BleAccessoryManager.assignDevice(firstDevice, "pttDevice");
		}
		if (secondDevice != null && secondDevice != BleAccessoryManager.sosDevice)
		{
			BleAccessoryManager.assignDevice(secondDevice, "sosDevice");
		}
		firstField.setText(firstDevice == null ? getString(R.string.no_device) : label(firstDevice));
		secondField.setText(secondDevice == null ? getString(R.string.no_device) : label(secondDevice));
	}

	private static String label(ScannedDevice device)
	{
		return (device.name == null ? "" : device.name) + " " + device.address;
	}

	/**
	 * Replaces the device list with the PTT accessories among the announced devices; an open
	 * settings screen shows the new list on its next pick.
	 */
	public static void updateDevices(Map<String, ScannedDevice> announced)
	{
		synchronized (deviceNames)
		{
			deviceNames.clear();
			devicesByAddress.clear();
			for (ScannedDevice device : announced.values())
			{
				if (device instanceof PttDevice && device.address != null)
				{
					devicesByAddress.put(device.address, (PttDevice) device);
					deviceNames.add(label(device));
				}
			}
		}
		final SettingsBTAccessories screen = instance;
		if (screen != null)
		{
			screen.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The manager's roles first: an auto-assign or the server may have changed them.
					screen.firstDevice = BleAccessoryManager.pttDevice;
					screen.secondDevice = BleAccessoryManager.sosDevice;
					screen.updateViews();
				}
			});
		}
	}
}
