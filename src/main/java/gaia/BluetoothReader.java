/*
 * Runs on its own thread, reading chunks from the connection's input stream and turning recognized
 * ones into events for the connection's handler. run first posts what 1 with the device address
 * and sets connected, then loops until end of stream, a missing stream or an IOException. It then
 * clears connected and posts what 4. handleInput maps each chunk, either a known text key or a
 * frame with bytes 11 and 96 at offsets 8 and 9, to a three-byte payload. That payload goes out as
 * what 0 inside a message of type 10 and command 16387.
 */
package gaia;

import app.ui.AppLog;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

public final class BluetoothReader extends Thread {
    /**
     * Loop flag for run; the loop clears it itself on end of stream, a missing stream or a read
     * error.
     */
    public boolean receiving;
    public final BluetoothConnection connection;

    public BluetoothReader(BluetoothConnection connection) {
        this.connection = connection;
    }

    // Maps a received key string or raw frame to a changed-event payload and posts it.
    public final void handleInput(int length, byte[] buffer) {
        // An empty read produces no event.
        if (length == 0) {
            return;
        }
        byte[] payload = null;
        boolean recognized = true;
        // The whole chunk from one read is matched as one string in the platform charset, so a key
        // split across reads, or joined with other bytes, falls to default.
        switch (new String(buffer, 0, length)) {
            case "+PTTB1=P":
                payload = new byte[]{(byte) 11, (byte) 96, (byte) -45};
                break;
            case "+PTTB2=P":
                payload = new byte[]{(byte) 11, (byte) 96, (byte) -43};
                break;
            case "C:BRGIN*^M+GPIO=1\r\n":
            case "AT+XEVENT=TALK,1\r":
            case "BP=1":
            case "+PTT=P":
            case "+SPP=P":
                payload = new byte[]{(byte) 11, (byte) 96, (byte) -62};
                break;
            case "C:END*^M+GPIO=0\r\n":
            case "AT+XEVENT=TALK,0\r":
            case "BR=1":
            case "+PTT=R":
            case "+SPP=R":
                payload = new byte[]{(byte) 11, (byte) 96, (byte) -61};
                break;
            case "AT+XEVENT=SOS,1\r":
            case "BP=5":
            case "C:SOS*\r":
            case "+PTTE=P":
                payload = new byte[]{(byte) 11, (byte) 96, (byte) -47};
                break;
            case "VM*\r":
                payload = new byte[]{(byte) 11, (byte) 96, (byte) -45};
                break;
            case "VP*\r":
                payload = new byte[]{(byte) 11, (byte) 96, (byte) -43};
                break;
            case "+PTTS=P":
                payload = new byte[]{(byte) 11, (byte) 96, (byte) -41};
                break;
            case "+PTTS=R":
                payload = new byte[]{(byte) 11, (byte) 96, (byte) -39};
                break;
            default:
                recognized = false;
                break;
        }
        if (!recognized) {
            // Unmatched chunks longer than 10 bytes with 11 and 96 at indexes 8 and 9 forward the
            // byte at index 10 as the third payload byte; anything else is dropped.
            if (length > 10 && buffer[8] == (byte) 11 && buffer[9] == (byte) 96) {
                payload = new byte[]{(byte) 11, (byte) 96, buffer[10]};
            } else {
                return;
            }
        }
        GaiaMessage message = new GaiaMessage();
        message.type = 10;
        message.command = 16387;
        message.payload = payload;
        // Delivered as what 0 so the handler processes it on its own thread, not on this reader
        // thread.
        connection.handler.obtainMessage(0, message).sendToTarget();
    }

    @Override
    public final void run() {
        BluetoothConnection connection = this.connection;
        byte[] buffer = new byte[1024];
        this.receiving = false;
        // The device address is announced before the first read.
        connection.handler.obtainMessage(1, connection.device.getAddress()).sendToTarget();
        connection.connected = true;
        this.receiving = true;
        while (this.receiving) {
            try {
                InputStream in = connection.inputStream;
                int bytesRead;
                if (in != null) {
                    bytesRead = in.read(buffer);
                } else {
                    // A missing stream counts as end of stream, since -2 is below zero and stops
                    // the loop.
                    bytesRead = -2;
                }
                if (bytesRead < 0) {
                    this.receiving = false;
                    continue;
                }
                // The same 1024-byte buffer is reused, so handleInput must only look at the first
                // bytesRead bytes.
                handleInput(bytesRead, buffer);
            } catch (IOException e) {
                this.receiving = false;
            }
        }
        // After the loop, the end of reception is reported as what 4, or logged if no handler is
        // set.
        connection.connected = false;
        Handler handler = connection.handler;
        if (handler == null) {
            AppLog.logError("GaiaLink", "reader: no receive handler");
        } else {
            handler.obtainMessage(4).sendToTarget();
        }
    }
}
