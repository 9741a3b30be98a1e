/*
 * Runs one of several jobs on a java.util.Timer thread, chosen by the kind code given at
 * construction; target holds the object that job works on. Some kinds only hand a DeferredAction2
 * to the UI thread or to a view's Handler. The other kinds do their work here: debouncing rotation
 * changes, tracking the connected Bluetooth headset, refreshing BLE announcements, sending silence
 * frames on open senders, retrying a pending TCP connection and deleting old events and files.
 * Each kind must be paired with the matching target type, since target is cast without a check.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.bridavel.BridaVelSystem;
import com.bridavel.client.audiovideo.SoundPlayer;
import com.bridavel.views.SOSButton;

import app.fleet.call.CallManager2;
import app.welsafen.ClientSession;
import app.protocol.PttConfigMessage;
import app.protocol.TcpConnection;
import app.settings.AppSettings;
import ble.BleAccessoryManager;
import ble.PttDetector;
import device.hardware.DeviceHelper;
import app.events.RotationEvent;
import app.storage.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

public final class DispatchTask extends TimerTask {

    /**
     * Selects the job in run(). Kinds 0, 3 and 11, and any value not listed, only post a
     * DeferredAction2 to the UI thread.
     */
    public final int kind;

    /**
     * For kinds that use it, target is cast to the type that kind expects; a mismatched pairing
     * throws ClassCastException when the task runs.
     */
    public final Object target;

    public DispatchTask(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DeviceHelper.mainActivity.runOnUiThread(new DeferredAction2(this, 1));
                break;
            case 1:
                deleteOldData();
                break;
            case 2: {
                final RotationTracker tracker = (RotationTracker) target;
                // Runs every 200 ms from RotationTracker's timer, and a new rotation is reported
                // only after it has held for more than 500 ms. For example, if the sensor switches
                // at t=0, the ticks at 200 and 400 ms skip it and the tick near 600 ms dispatches
                // it.
                synchronized (tracker.lock) {
                    if (tracker.rotation != tracker.reportedRotation
                            && System.currentTimeMillis() - tracker.lastChangeTime > 500L) {
                        // reportedRotation is updated before dispatch, so later ticks do not
                        // report the same value again.
                        final int rotation = tracker.reportedRotation = tracker.rotation;
                        final MultiTypeCallback listeners = RotationTracker.listeners;
                        final RotationEvent rotationEvent = new RotationEvent();
                        rotationEvent.rotation = rotation;
                        listeners.dispatchEvent(tracker, rotationEvent);
                    }
                }
                break;
            }
            case 3:
                DeviceHelper.mainActivity.runOnUiThread(new DeferredAction2(this, 7));
                break;
            case 4: {
                final PttDetector detector = (PttDetector) target;
                try {
                    BluetoothDevice device;
                    // A stopped detector is treated as having no headset, which disconnects any
                    // current one.
                    if (detector.running) {
                        device = detector.findConnectedHeadset();
                    } else {
                        device = null;
                    }
                    final BluetoothDevice current = detector.connectedDevice;
                    // A missing device compares as "", so a single equals check covers connect,
                    // disconnect and switch.
                    final String currentAddress = current != null ? current.getAddress() : "";
                    if (!(device != null ? device.getAddress() : "").equals(currentAddress)) {
                        // On a switch between two headsets, the old one is disconnected before the
                        // new one is connected.
                        if (detector.connectedDevice != null) {
                            PttDetector.deviceHandler.onDisconnected();
                            detector.connectedDevice = null;
                        }
                        if (device != null) {
                            PttDetector.deviceHandler.onConnected(device);
                            detector.connectedDevice = device;
                        }
                    }
                } catch (final Exception e) {
                    // Errors are only logged; connectedDevice keeps whatever was set before the
                    // failing step.
                    AppLog.logError("BluetoothConnector", e.getMessage());
                }
                break;
            }
            case 5:
                sendPendingState();
                break;
            case 6:
                sendStreamFrames();
                break;
            case 7:
                SoundPlayer.tick((SoundPlayer) target);
                break;
            case 8:
                ((CallManager2) target).updateCallState(Boolean.TRUE);
                break;
            case 9:
                disconnectTcp();
                break;
            case 10: {
                // The SOS button's handler may be null, and then nothing is posted.
                final Handler handler = ((SOSButton) target).handler;
                if (handler != null) {
                    handler.post(new DeferredAction2(this, 16));
                }
                break;
            }
            case 11:
                DeviceHelper.mainActivity.runOnUiThread(new DeferredAction2(this, 18));
                break;
            default:
                DeviceHelper.mainActivity.runOnUiThread(new DeferredAction2(this, 19));
                break;
        }
    }

    /**
     * Deletes plain files in one directory without recursing into subdirectories. listFiles
     * returns null for a missing path or a non-directory, which returns early. A file is removed
     * only if it was last modified strictly before cutoffDate; a file that cannot be deleted is
     * skipped quietly.
     */
    public static void deleteFilesOlderThan(String dirPath, Date cutoffDate) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                Date lastModified = new Date(file.lastModified());
                if (lastModified.before(cutoffDate)) {
                    file.delete();
                }
            }
        }
    }

    private void sendPendingState() {
        // The scan is stopped before the message is sent, and it is restarted afterwards only when
        // beaconLogging is on, all under the bleScanner monitor.
        synchronized (BleAccessoryManager.bleScanner) {
            BleAccessoryManager scanner = (BleAccessoryManager) target;
            if (scanner.scanActive) {
                scanner.stopScan();
            }
            if (scanner.sendAnnouncements) {
                final ArrayList list = new ArrayList<>();
                // The message carries an empty device list with mode 2. It is not sent when there
                // is no session, but sendAnnouncements is still cleared below.
                final PttConfigMessage message = new PttConfigMessage(62, (byte) 0);
                message.devices = list;
                message.mode = 2;
                final ClientSession session = BridaVelSystem.session;
                if (session != null) {
                    session.sendEvent(message);
                }
            }
            scanner.sendAnnouncements = false;
            if (((BleAccessoryManager) target).beaconLogging) {
                ((BleAccessoryManager) target).startScan(false);
            }
        }
    }

    /**
     * Each call sends silenceBuffer on an open, enabled sender only when that sender's counter is
     * a multiple of 3, then increments the counter, so one call in three sends. Audio and video
     * keep separate counters. Exceptions are caught so they cannot end the Timer thread that runs
     * this task.
     */
    private void sendStreamFrames() {
        try {
            synchronized (((ClientSession) target).audioLock) {
                if (((ClientSession) target).audioSender != null &&
                        ((ClientSession) target).audioSendEnabled) {
                    if (((ClientSession) target).audioWarmupCount % 3 == 0) {
                        ((ClientSession) target).audioSender.send(
                                ((ClientSession) target).silenceBuffer,
                                ((ClientSession) target).silenceBuffer.length, 0L);
                    }
                    ((ClientSession) target).audioWarmupCount++;
                }
                if (((ClientSession) target).videoSender != null &&
                        ((ClientSession) target).videoSendEnabled) {
                    if (((ClientSession) target).videoWarmupCount % 3 == 0) {
                        ((ClientSession) target).videoSender.send(
                                ((ClientSession) target).silenceBuffer,
                                ((ClientSession) target).silenceBuffer.length, 0L);
                    }
                    ((ClientSession) target).videoWarmupCount++;
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Reconnects only when reconnectPending is set. It clears the flag under the lock, then calls
     * connect outside the lock, so a later tick sees the flag cleared and does not connect again.
     * Failures are logged with the connection address.
     */
    private void disconnectTcp() {
        try {
            synchronized (((TcpConnection) target).lock) {
                if (!((TcpConnection) target).reconnectPending.booleanValue()) {
                    return;
                } else {
                    ((TcpConnection) target).reconnectPending = Boolean.FALSE;
                }
            }
            ((TcpConnection) target).connect();
        } catch (final Exception e) {

            AppLog.logError("FleetTcpConnector", "Connect " + ((TcpConnection) target).address + ": " + e.getMessage());
        }

    }

    private void deleteOldData() {
        final ClientSession client = BridaVelSystem.session;
        // Needs a session with a connector; otherwise nothing is deleted.
        if (client == null || client.connector == null) {
            return;
        }
        final Date date = new Date();
        // setYear(0) means the year 1900, giving an early first date bound to pass alongside
        // olderThan.
        date.setYear(0);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The cutoff is now minus deleteEventsOlder days. For example, 7 gives the same time one
        // week ago, and 0 gives the current moment.
        calendar.add(Calendar.DAY_OF_YEAR, -1 * AppSettings.deleteEventsOlder);
        final Date olderThan = calendar.getTime();
        ((FleetDatabase) target).deleteFiltered(date, olderThan, 0, "", true);
        // Files in five storage directories are cleared with the same cutoff, but only when
        // isNotStRoipDevice returns true.
        if (DeviceHelper.isNotStRoipDevice()) {
            deleteFilesOlderThan(AppStorage.getDirectory(5), olderThan);
            deleteFilesOlderThan(AppStorage.getDirectory(3), olderThan);
            deleteFilesOlderThan(AppStorage.getDirectory(4), olderThan);
            deleteFilesOlderThan(AppStorage.getDirectory(2), olderThan);
            deleteFilesOlderThan(AppStorage.getDirectory(6), olderThan);
        }
    }


}
