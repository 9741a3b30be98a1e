/*
 * Handles the info dialog's buttons, picking its work from the integer given at construction.
 * Action 0 dismisses the dialog, deletes the local debug log file, empties AppLog.recentLogs and
 * turns capture back on. Action 1 dismisses, drains the queued entries into text, stops capture
 * and appends that text to the same file. Any other value only dismisses. Both log paths lock on
 * AppLog.recentLogs while they touch the queue.
 */
package app.ui;

import android.view.View;

import app.protocol.LogEntry;
import app.storage.AppStorage;
import device.hardware.DeviceHelper;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

public final class DialogButtonListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; InfoDialogFragment passes 0 for clear, 1 for send and 2 for
     * close.
     */
    public final int action;
    public final InfoDialogFragment dialog;

    public DialogButtonListener(InfoDialogFragment infoDialogFragment, int buttonId) {
        this.action = buttonId;
        this.dialog = infoDialogFragment;
    }

    // Drains the queued log entries into one text block, one line per entry.
    private void collectLog(View view) {
        this.dialog.dismiss();
        String log = "";
        synchronized (AppLog.recentLogs) {
            // Each line starts with the timestamp as day-month-year and 24-hour time with
            // milliseconds, followed by the level name and the entry text.
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
            // Each poll removes the head entry, and the loop stops at the first null, so the queue
            // is empty when the lock is released.
            while (true) {
                LogEntry entry = (LogEntry) AppLog.recentLogs.poll();
                if (entry == null) {
                    break;
                }
                String levelName = "";
                switch (entry.level) {
                    case 0:
                        levelName = "ERROR";
                        break;
                    case 1:
                        levelName = "WARNING";
                        break;
                    case 2:
                        levelName = "INFO";
                        break;
                    case 3:
                        levelName = "DEBUG";
                        break;
                    case 4:
                        levelName = "TRACE";
                        break;
                    case 5:
                        levelName = "DIAGNOSTIC";
                        break;
                    // Levels outside 0 to 5 get an empty name, so such a line has two spaces
                    // between the timestamp and the text.
                    default:
                        break;
                }
                String line = format.format(entry.timestamp) + " " + levelName + " " + entry.text;
                log = log + line + "\r\n";
            }
        }
        // Capture ends here; only action 0 turns it back on.
        AppLog.stopCapture();
        // The file is written only on devices that are not StRoip devices and only when an
        // external directory exists; otherwise the drained text is dropped.
        if (!DeviceHelper.isStRoipDevice() && (log != null && AppStorage.getExternalDir() != null)) {
            File file = new File(AppStorage.getExternalDir() + "/fleetLocalDebug.log");
            // The file is opened in append mode, so each send adds to earlier output until action
            // 0 deletes the file. Write failures are printed and not rethrown.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(log);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int id = this.action;
        if (id != 0) {
            if (id != 1) {
                this.dialog.dismiss();
                return;
            }
            collectLog(view);
            return;
        }
        this.dialog.dismiss();
        try {
            File file = new File(AppStorage.getExternalDir()+"/fleetLocalDebug.log");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinkedList<LogEntry> linkedList = AppLog.recentLogs;
        synchronized (linkedList) {
            linkedList.clear();
            // Capture is switched on inside the same lock as the clear, so capturing always begins
            // with an empty queue.
            AppLog.capturing = true;
        }
    }
}
