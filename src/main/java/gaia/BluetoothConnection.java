package gaia;

import app.welsafen.WorkerThread;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * RFCOMM link to a headset. connect opens the socket on a WorkerThread (mode 1), which starts a
 * BluetoothReader; both report to handler.
 */
public final class BluetoothConnection {
    /** Serial Port Profile service UUID. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    public BluetoothAdapter adapter;
    public BluetoothDevice device;
    public BluetoothSocket socket;
    public InputStream inputStream;
    public Handler handler;
    public Thread connectThread;
    public Thread connectedThread;
    public boolean running;
    public boolean connected;

    /**
     * Starts connecting to the device with the given MAC address; the outcome reaches handler.
     */
    public void connect(String address) throws IOException {
        if (adapter == null) {
            throw new IOException("Bluetooth is not available");
        }
        device = adapter.getRemoteDevice(address);
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        running = true;
        connectThread = new WorkerThread(this, 1);
        connectThread.start();
    }

    /**
     * Closes the socket, which also ends a running reader.
     */
    public void disconnect() throws IOException {
        running = false;
        connected = false;
        BluetoothSocket current = socket;
        socket = null;
        inputStream = null;
        if (current != null) {
            current.close();
        }
    }
}
