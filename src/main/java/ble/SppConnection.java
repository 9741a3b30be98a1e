/*
 * Wraps an SPP client for a classic Bluetooth device. The constructor wires an SppController to a
 * BluetoothConnection on the default adapter, with a BridgeHandler for connection events and a
 * MultiTypeCallback dispatcher as the user interface. connect always disconnects first, then
 * starts at most one attempt at a time, guarded by the controller's connecting and connected
 * flags.
 */
package ble;

import app.ui.AppLog;
import app.ui.MultiTypeCallback;
import app.events.ConfigHolder;
import gaia.BluetoothConnection;
import gaia.BridgeHandler;
import gaia.SppController;

import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import java.io.IOException;

public final class SppConnection {

	public final ConfigHolder listener;
	public BluetoothDevice connectedDevice;
	public final AudioManager audioManager;
	public SppController sppClient;
	
	/**
	 * The audio manager comes from the activity, and the client is always built here because
	 * sppClient is still null in a new instance.
	 */
	public SppConnection(TabActivity a, ConfigHolder listener) {
		this.listener = listener;
		this.audioManager = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		
		if (sppClient == null) {
			MultiTypeCallback dispatcher = new MultiTypeCallback(this, 4);
			SppController client = new SppController();
			client.connected = false;
			new Handler();
			client.connecting = false;
			BridgeHandler eventHandler = new BridgeHandler(client);
			client.userInterface = dispatcher;
			if (client.connection == null) {
				BluetoothConnection connection = new BluetoothConnection();
				connection.adapter = null;
				connection.connectThread = null;
				connection.connectedThread = null;
				connection.socket = null;
				connection.handler = null;
				connection.running = false;
				connection.adapter = BluetoothAdapter.getDefaultAdapter();
				client.connection = connection;
				// The connection's handler is the BridgeHandler that was built around this
				// controller.
				connection.handler = eventHandler;
			}
			sppClient = client;
		}
	}
	
	/**
	 * Connects the SPP client to the specified device, after disconnecting the current one
     */
	public final void connect(BluetoothDevice device) {
        // disconnect any other bluetooth connections
        disconnect();
		connectedDevice = device;
		// A device without an address is only recorded as connectedDevice, and no connection is
		// started.
		final String mac = device.getAddress();
		if (mac != null && sppClient != null) {
			AppLog.logInfo("BluetoothSpp","connecting Spp on device: " + device.getName() + " ...");
			SppController client = sppClient;
			// A second call while an attempt is in progress is ignored. The flag is reset on
			// IOException here, and by BridgeHandler when the link connects, fails or ends.
			if (!client.connecting) {
				BluetoothConnection connection = client.connection;
				if (connection != null && !client.connected) {
					try {
						client.connecting = true;
						connection.connect(mac);
					} catch (IOException e) {
						client.connecting = false;
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Disconnects the SPP client from the current device
	 */
	public final void disconnect() {
		if (sppClient != null) {
			if (connectedDevice != null) {
				AppLog.logInfo("BluetoothSpp","disconnecting Spp on device: " + connectedDevice.getName() + " ...");
			}
			SppController client = sppClient;
			BluetoothConnection connection = client.connection;
			// Only a connected client is told to disconnect; an IOException is ignored, connected
			// is cleared anyway, and connectedDevice is cleared whenever a client exists.
			if (connection != null && client.connected) {
				try { connection.disconnect(); } catch (IOException e) { }
				client.connected = false;
			}
			connectedDevice = null;
		}
	}
}
