/*
 * Dispatches Android handler messages for one of three owners, chosen by the mode fixed at
 * construction: mode 0 an SppController, mode 1 a PocBridgeManager, any other mode a
 * BroadcastQueue. In mode 0, msg.what is mapped through AudioRouting tables to a link state.
 * Received headset events become volume changes or connector events and are acknowledged with a
 * reply frame, while connect and disconnect states update the controller flags and its user
 * interface. Mode 1 keeps the shared BridgeState status and flags, reschedules its own loop and
 * watchdog messages and sends system broadcasts. Other modes drain the queue's pending broadcasts
 * in batches.
 */
package gaia;

import app.codec.ProtocolCodes;
import app.ui.AppLog;
import app.ui.PendingBroadcast;
import app.ui.MultiTypeCallback;
import app.ui.PocBridgeManager;

import com.bridavel.bluetooth.BluetoothConnector.BluetoothConnectorEvent;

import frame.FrameBuilder;

import ble.SppConnection;

import bridge.BridgeState;

import broadcast.BroadcastQueue;
import broadcast.ReceiverEntry;

import app.events.ConfigHolder;

import device.hardware.DeviceHelper;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import routing.AudioRouting;

public final class BridgeHandler extends Handler {
    /**
     * Selects both the cast applied to owner and the branch of handleMessage; it cannot change
     * after construction.
     */
    public final int mode;
    /**
     * Cast in handleMessage to SppController, PocBridgeManager or BroadcastQueue by mode, so
     * pairing a mode with another owner type ends in ClassCastException.
     */
    public final Object owner;

    public BridgeHandler(Object owner, Looper looper, int mode) {
        super(looper);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.mode) {
            case 0: {
                int what = msg.what;
                // A what outside the bounds of AudioRouting.values(5) is replaced by 0, then
                // AudioRouting.ordinal turns the entry into the state this switch uses.
                int state = AudioRouting.ordinal(
                        what >= 0 && what < AudioRouting.values(5).length ? AudioRouting.values(5)[what] : 0);
                SppController controller = (SppController) this.owner;
                switch (state) {
                    case 0: {
                        int x = 0;
                        // The message is stored as controller.lastMessage, and the rest of this
                        // case reads it back from there.
                        byte[] payload = (controller.lastMessage = (GaiaMessage) msg.obj).payload;
                        if (payload != null && payload.length != 0) {
                            x = payload[0];
                            if (x >= 0 && x < AudioRouting.values(7).length) {
                                x = AudioRouting.values(7)[x];
                            }
                        }
                        GaiaMessage m = controller.lastMessage;
                        int command = m.command;
                        MultiTypeCallback userInterface = controller.userInterface;
                        // The 0x7fff mask lets both 16387 and its 0x8000 reply form in, but only
                        // an exact type 10, command 16387 message gets a status from its payload;
                        // anything else gets status 0.
                        if ((command & 0x7fff) == 16387) {
                            byte[] payload2 = m.payload;
                            // payload2[0] is a signed byte, so a negative first byte fails the
                            // bounds test and leads to x = 0; BluetoothReader payloads start with
                            // 11.
                            if (payload2 != null && payload2.length != 0 && m.type == 10 && command == 16387
                                    && payload2[0] >= 0 && payload2[0] < AudioRouting.values(16).length) {
                                x = AudioRouting.values(16)[payload2[0]];
                            } else {
                                x = 0;
                            }
                            // The key code is decoded and acted on only when the mapped status has
                            // ordinal 11; the reply below is sent either way.
                            if (AudioRouting.ordinal(x) == 11) {
                                // key code from payload bytes 1 and 2
                                byte[] data = controller.lastMessage.payload;
                                int code = 0;
                                // A payload shorter than three bytes leaves code 0, which matches
                                // no case below.
                                try {
                                    // Big-endian from payload bytes 1 and 2: a BluetoothReader
                                    // payload of 11, 96, -62 gives 96 << 8 | 0xC2 = 24576 + 194 =
                                    // 24770, PTT pressed, and -45 (0xD3) gives 24787, B1 pressed.
                                    code = (data[1] & 0xff) << 8 | data[2] & 0xff;
                                } catch (ArrayIndexOutOfBoundsException e) {
                                }
                                // Key events are ignored without a user interface; its target must
                                // be an SppConnection, whose audio manager and listener are used
                                // here.
                                if (userInterface != null) {
                                    SppConnection headset = (SppConnection) userInterface.target;
                                    switch (code) {
                                        case 24587:
                                            AppLog.logInfo("BluetoothSpp", "VOL+ ");
                                            // Volume is changed only while Bluetooth SCO is off;
                                            // it steps the music stream up by one up to its
                                            // maximum, with flag 0 so no UI shows, and the log
                                            // shows the value read before the change.
                                            if (!headset.audioManager.isBluetoothScoOn()) {
                                                AudioManager audioManager = headset.audioManager;
                                                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                                if (streamVolume < streamMaxVolume) {
                                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume + 1, 0);
                                                }
                                                AppLog.logInfo("BluetoothSpp",
                                                        "VOL = " + streamVolume + " / " + streamMaxVolume);
                                            }
                                            break;
                                        case 24588:
                                            AppLog.logInfo("BluetoothSpp", "VOL- ");
                                            if (!headset.audioManager.isBluetoothScoOn()) {
                                                AudioManager audioManager = headset.audioManager;
                                                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                                // Stepping down stops at 1, so this key never mutes
                                                // the music stream.
                                                if (streamVolume > 1) {
                                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume - 1, 0);
                                                }
                                                AppLog.logInfo("BluetoothSpp", "VOL = " + streamVolume);
                                            }
                                            break;
                                        case 24785:
                                            AppLog.logInfo("BluetoothSpp", "SOS pressed");
                                            // The remaining codes are forwarded unchanged as
                                            // connector events to the headset listener and logged;
                                            // unknown codes do nothing.
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.sosPressed);
                                            break;
                                        case 24787:
                                            AppLog.logInfo("BluetoothSpp", "B1 pressed");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.b1Pressed);
                                            break;
                                        case 24789:
                                            AppLog.logInfo("BluetoothSpp", "B2 pressed");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.b2Pressed);
                                            break;
                                        case 24791:
                                            AppLog.logInfo("BluetoothSpp", "PTT2 pressed");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.ptt2Pressed);
                                            break;
                                        case 24793:
                                            AppLog.logInfo("BluetoothSpp", "PTT2 released");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.ptt2Released);
                                            break;
                                        case 24768:
                                            AppLog.logInfo("BluetoothSpp", "VOL+  DOWN");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.volumeUpPressed);
                                            break;
                                        case 24769:
                                            AppLog.logInfo("BluetoothSpp", "VOL+ UP");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.volumeUpReleased);
                                            break;
                                        case 24770:
                                            AppLog.logInfo("BluetoothSpp", "PTT pressed");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.pttPressed);
                                            break;
                                        case 24771:
                                            AppLog.logInfo("BluetoothSpp", "PTT released");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.pttReleased);
                                            break;
                                        case 24772:
                                            AppLog.logInfo("BluetoothSpp", "VOL\uff0d  DOWN");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.volumeDownPressed);
                                            break;
                                        case 24773:
                                            AppLog.logInfo("BluetoothSpp", "VOL\uff0d  UP");
                                            ConfigHolder.sendEvent(headset.listener,
                                                    BluetoothConnectorEvent.volumeDownReleased);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // acknowledge the event with its status
                            GaiaMessage request = controller.lastMessage;
                            // The reply carries a 0 byte and then the status ordinal, under the
                            // request type and the command with bit 0x8000 set, so 16387 is
                            // answered as 49155.
                            int status = AudioRouting.ordinal(x);
                            try {
                                BluetoothConnection bluetoothConnection = controller.connection;
                                int type = request.type;
                                byte[] data = new byte[2];
                                data[1] = (byte) status;
                                data[0] = (byte) 0;
                                byte[] frame = FrameBuilder.build(type, request.command | 0x8000, data, 2);
                                BluetoothSocket socket = bluetoothConnection.socket;
                                // Without a socket, the IOException is caught just below and the
                                // reply is dropped, as is any write failure.
                                if (socket == null) {
                                    throw new IOException("SPP is not connected");
                                }
                                socket.getOutputStream().write(frame);
                            } catch (IOException e) {
                            }
                        }
                        // Every state 0 message returns here, whether or not it was a 16387 event.
                        return;
                    }
                    case 1: {
                        SppController bluetoothConnection2 = controller;
                        // State 1: the link is up, so the connecting flag is cleared and the user
                        // interface is told state 1.
                        bluetoothConnection2.connected = true;
                        bluetoothConnection2.connecting = false;
                        if (bluetoothConnection2.userInterface != null) {
                            bluetoothConnection2.userInterface.onSppStateChanged(1);
                        }
                        try {
                            BluetoothConnection bluetoothConnection = bluetoothConnection2.connection;
                            // A type 10, command 16385 frame with the single payload byte 11 is
                            // written at once; a missing socket or write error is ignored.
                            byte[] frame = FrameBuilder.build(10, 16385, new byte[]{(byte) 11}, 1);
                            BluetoothSocket socket = bluetoothConnection.socket;
                            if (socket == null) {
                                throw new IOException("SPP is not connected");
                            }
                            socket.getOutputStream().write(frame);
                        } catch (IOException e) {
                        }
                        return;
                    }
                    case 2: {
                        SppController bluetoothConnection3 = controller;
                        bluetoothConnection3.connecting = false;
                        // State 2 reports state 2 only if the controller was connected, so
                        // repeated notices report once.
                        if (bluetoothConnection3.connected) {
                            if (bluetoothConnection3.userInterface != null) {
                                bluetoothConnection3.userInterface.onSppStateChanged(2);
                            }
                        }
                        bluetoothConnection3.connected = false;
                        return;
                    }
                    case 4: {
                        SppController bluetoothConnection4 = controller;
                        // State 4 clears both flags, tells the user interface state 2
                        // unconditionally and closes the connection, ignoring an IOException from
                        // disconnect.
                        bluetoothConnection4.connecting = false;
                        bluetoothConnection4.connected = false;
                        if (bluetoothConnection4.userInterface != null) {
                            bluetoothConnection4.userInterface.onSppStateChanged(2);
                        }
                        try {
                            bluetoothConnection4.connection.disconnect();
                            return;
                        } catch (IOException e) {
                            return;
                        }
                    }
                    default:
                        return;
                }
            }
            case 1: {
                PocBridgeManager pocBridgeManager = (PocBridgeManager) this.owner;
                // Mode 1 dispatches on msg.what directly, with no AudioRouting mapping.
                switch (msg.what) {
                    case 1: {
                        Log.d("PocBridgeManager",
                                "sendLoopBroadcast 向DMR循环发送广播.....pocStatus: ".concat("IDLE"));
                        ((BridgeHandler) pocBridgeManager.tertiary).sendEmptyMessageDelayed(1, 20000L);
                        break;
                    }
                    case 2: {
                        String obj = (String) msg.obj;
                        ArrayList listeners = (ArrayList) pocBridgeManager.primary;
                        // A null or empty listener list ends this case without any effect.
                        if (listeners != null) {
                            Log.i("PocBridgeManager", "master poc or dmr,callbackList=" + listeners.size());
                            Iterator it = listeners.iterator();
                            if (!it.hasNext()) {
                                break;
                            }
                            // registered callbacks cannot be notified: any entry throws
                            if (it.next() == null) {
                                "master_poc".equals(obj);
                                throw null;
                            }
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case 3: {
                        // The status parsed from the string is stored in the shared BridgeState
                        // before the listener list is examined, so it is kept even if that step
                        // throws.
                        int status = ProtocolCodes.intercomStatusOf((String) msg.obj);
                        ((BridgeState) PocBridgeManager.instance.secondary).status = status;
                        ArrayList listeners = (ArrayList) pocBridgeManager.primary;
                        if (listeners != null) {
                            Iterator it = listeners.iterator();
                            if (it.hasNext()) {
                                it.next();
                                throw new ClassCastException();
                            }
                        }
                        // logStatus is reached only when the listener list is null or empty.
                        PocBridgeManager.instance.logStatus();
                        break;
                    }
                    case 4: {
                        Log.d("PocBridgeManager",
                                "sendLoopBroadcast 向DMR循环发送广播.....pocStatus: ".concat("IDLE"));
                        BridgeState pocState = (BridgeState) PocBridgeManager.instance.secondary;
                        Log.i("IntercomBridge",
                                "isDualTransmission mIsDualTransmission=" + pocState.dualTransmission);
                        // Clears at most one flag per message: dual transmission if it is set,
                        // otherwise repeater mode if that is set, and broadcasts the new value,
                        // which is therefore false.
                        if (!pocState.dualTransmission) {
                            BridgeState repeaterState = (BridgeState) PocBridgeManager.instance.secondary;
                            if (!repeaterState.repeaterMode) {
                                break;
                            }
                            repeaterState.repeaterMode = false;
                            Intent intent = new Intent();
                            intent.setAction("inrico.action.REPEATER_MODE_CHANGE");
                            intent.putExtra("repeater_mode", repeaterState.repeaterMode);
                            DeviceHelper.applicationContext.sendBroadcast(intent);
                            break;
                        }
                        BridgeState dualState = (BridgeState) PocBridgeManager.instance.secondary;
                        dualState.dualTransmission = false;
                        Intent intent = new Intent();
                        intent.setAction("inrico.action.DUAL_TRANSMISSION_CHANGE");
                        intent.putExtra("dual_transmission", dualState.dualTransmission);
                        DeviceHelper.applicationContext.sendBroadcast(intent);
                        break;
                    }
                    case 5: {
                        ((BridgeState) PocBridgeManager.instance.secondary).status =
                                ProtocolCodes.intercomStatusOf((String) msg.obj);
                        ArrayList listeners = (ArrayList) pocBridgeManager.primary;
                        if (listeners != null) {
                            Iterator it = listeners.iterator();
                            if (it.hasNext()) {
                                if (it.next() == null) {
                                    ProtocolCodes.intercomStatusOf((String) msg.obj);
                                    throw null;
                                }
                                throw new ClassCastException();
                            }
                        }
                        PocBridgeManager.instance.logStatus();
                        break;
                    }
                    case 6: {
                        Log.i("PocBridgeManager", "时间到啦，将活跃状态恢复为空闲");
                        // Case 6 resets the active mode to 1 when it fires.
                        PocBridgeManager.setActiveMode(1);
                        break;
                    }
                    case 7: {
                        ((Boolean) msg.obj).booleanValue();
                        ArrayList listeners = (ArrayList) pocBridgeManager.primary;
                        if (listeners != null) {
                            Iterator it = listeners.iterator();
                            if (it.hasNext()) {
                                it.next();
                                throw new ClassCastException();
                            }
                        }
                        break;
                    }
                    case 8:
                        // Case 8 removes every pending case 9 message, so each one received
                        // cancels a scheduled case 9 before it runs.
                        removeMessages(9);
                        break;
                    case 9: {
                        BridgeState pocState = (BridgeState) pocBridgeManager.secondary;
                        // Only a BridgeState in mode 3 has its status reset to 1 and the active
                        // mode set to 1; the UPDATE_POWER broadcast below is sent in every mode.
                        if (pocState != null && pocState.mode == 3) {
                            Log.i("PocBridgeManager", "超时未收到DMR的心跳，说明DMR异常退出。");
                            ((BridgeState) pocBridgeManager.secondary).status = 1;
                            PocBridgeManager.setActiveMode(1);
                        }
                        DeviceHelper.applicationContext.sendBroadcast(
                                new Intent("intent.action.UPDATE_DMR_STATE").putExtra("action_type", "UPDATE_POWER"));
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            default:
                // Other modes act only on what 1, which empties the owner's broadcast queue.
                if (msg.what == 1) {
                    BroadcastQueue queue = (BroadcastQueue) this.owner;
                    while (true) {
                        int size;
                        PendingBroadcast[] broadcasts;
                        int index;
                        // Each round copies and clears pending while holding the receivers lock
                        // and delivers outside it; the outer loop repeats until pending is empty,
                        // so broadcasts queued during delivery go out in the same call.
                        synchronized (queue.receivers) {
                            size = queue.pending.size();
                            if (size <= 0) {
                                return;
                            }
                            broadcasts = new PendingBroadcast[size];
                            queue.pending.toArray(broadcasts);
                            queue.pending.clear();
                            index = 0;
                        }
                        for (; index < size; index++) {
                            PendingBroadcast broadcast = broadcasts[index];
                            int receiverCount = ((ArrayList) broadcast.receivers).size();
                            for (int i = 0; i < receiverCount; i++) {
                                ReceiverEntry entry = (ReceiverEntry) ((ArrayList) broadcast.receivers).get(i);
                                // Entries marked dead are skipped; each live receiver gets the
                                // queue's context and the broadcast's intent.
                                if (!entry.dead) {
                                    entry.receiver.onReceive(queue.context, (Intent) broadcast.intent);
                                }
                            }
                        }
                    }
                } else {
                    // Any other what goes to the default Handler processing.
                    super.handleMessage(msg);
                }
                return;
        }
    }

    /**
     * Builds a mode 0 handler for the given controller on the calling thread's Looper.
     */
    public BridgeHandler(SppController controller) {
        super();
        this.mode = 0;
        this.owner = controller;
    }
}
