/*
 * Collects log lines in two in-memory queues and mirrors them to logcat. recordLog adds
 * timestamped entries to recentLogs while capturing is true, and stopCapture empties that list.
 * The four level methods write to logcat under tagPrefix and, while remoteLogging is on, pass the
 * line to dispatchLog. dispatchLog holds entries in pendingLogs until setLogSink supplies a
 * ClientSession, then sends the backlog and the new entry to it in order. Each list is locked on
 * itself.
 */
package app.ui;

import android.util.Log;

import app.codec.ProtocolCodes;
import app.welsafen.ClientSession;
import app.welsafen.FleetDataStore;
import app.protocol.LogEntry;
import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import device.hardware.DeviceHelper;

import java.util.Date;
import java.util.LinkedList;
import java.util.Objects;

public abstract class AppLog
{
	/**
	 * Holds at most 10000 entries; recordLog and stopCapture both synchronize on the list itself.
	 */
	public static final LinkedList<LogEntry> recentLogs;
	/**
	 * Starts false, and recordLog adds nothing while it is false.
	 */
	public static Boolean capturing;
	public static final LinkedList<LogEntry> pendingLogs;
	public static ClientSession logSink;
	public static final String tagPrefix;
 	public static final MultiTypeCallback logLock;
 	public static Boolean remoteLogging;
	
	static
 	{
 		remoteLogging = true;
 		tagPrefix = "wf->";
 		logLock = new MultiTypeCallback(6);
 		recentLogs = new LinkedList();
 		capturing = false;
 		pendingLogs = new LinkedList();
 	}
	
	/**
	 * Builds the text as "Android." + tag + " " + message, so tag "Gps" and message "fix" give
	 * "Android.Gps fix". It is stored with log type 3 and the current time.
	 */
	public static void recordLog(String recentLogsAndroidTag, String pendingLogsAndroidMessage)
    {
        if (capturing)
		{
			Objects.requireNonNull(logLock);
        	Date wfTimeStamp = new Date();
			String concatFourStrings = ProtocolCodes.concatFour("Android.", recentLogsAndroidTag, " ", pendingLogsAndroidMessage);
 			LogEntry protocolUserLoggerLogWithTimeStamp = new LogEntry(11, (byte) 0);
			protocolUserLoggerLogWithTimeStamp.timestamp = wfTimeStamp;
			protocolUserLoggerLogWithTimeStamp.logType = 3;
			protocolUserLoggerLogWithTimeStamp.text = concatFourStrings;
			LinkedList<LogEntry> logEntry = recentLogs;
			LinkedList<LogEntry> recentLogs = logEntry;
			synchronized (recentLogs)
			{
				logEntry.add(protocolUserLoggerLogWithTimeStamp);
				// Once the list passes 10000 entries the head, the oldest entry, is dropped, so
				// only the newest 10000 remain.
				if (logEntry.size() > 10000)
				{
					logEntry.remove();
				}
			}
		}
    }

    public static void stopCapture()
    {
        LinkedList<LogEntry> logEntry = recentLogs;
        synchronized (logEntry)
        {
			logEntry.clear();
			capturing = false;
		}
    }

    // Buffers messages until a sink is set, then flushes the backlog to it
    public static void dispatchLog(byte keyCode, String tag, String message)
    {
    	Objects.requireNonNull(logLock);
    	String concatFourStrings = "Android." + tag + " " + message;
    	LogEntry protocolLoggerLogTextMessage = new LogEntry(keyCode, concatFourStrings);
    	protocolLoggerLogTextMessage.isLogMessage = true;
    	// Entries to send are moved into this list under the lock and sent after the lock is
    	// released, so queueMessage never runs while pendingLogs is held.
    	LinkedList<LogEntry> pendingLogsMoved = new LinkedList();
    	LinkedList<LogEntry> pendingLogs = AppLog.pendingLogs;
			synchronized (pendingLogs)
    	{
			if (logSink != null)
    		{
    			while (true)
    			{
    				// poll returns null once the backlog is empty, which ends the drain. Old
    				// entries leave in arrival order and the new entry goes last.
    				LogEntry workingLogQueue = AppLog.pendingLogs.poll();
    				if (workingLogQueue != null)
    				{
    					pendingLogsMoved.add(workingLogQueue);
    				}
    				else
    				{
    					break;
    				}
    			}
    			pendingLogsMoved.add(protocolLoggerLogTextMessage);
    		}
    		else
    		{
    			pendingLogs.add(protocolLoggerLogTextMessage);

				// Past 1000 waiting entries, the oldest one is dropped.
				if (pendingLogs.size() > 1000)
    			{
    				pendingLogs.remove();
    			}
    		}
    	}
    	if (logSink != null)
    	{
    		while (true)
    		{
    			LogEntry workingLogQueue = pendingLogsMoved.poll();
    			if (workingLogQueue != null)
    			{
    				// A failing send is swallowed and the loop moves on, so one error does not
    				// block the entries behind it.
    				try
    				{
						logSink.queueMessage(workingLogQueue);
    				}
    				catch (Exception execp)
    				{
    				}
    				continue;
    			}
    			return;
    		}
    	}
	}

    public static void setLogSink(ClientSession newLogSink)
    {
    	LinkedList<LogEntry> pendingLogs = AppLog.pendingLogs;
		synchronized (pendingLogs)
    	{
			AppLog.logSink = newLogSink;
			// Setting a null sink also throws away the backlog.
			if (logSink == null)
    		{
				pendingLogs.clear();
			}
		}
	}

    public static void logError(String tag, String message)
    {
    	// A null message is ignored: it is neither printed nor forwarded.
    	if (message != null)
    	{
			Log.e(tagPrefix + tag, message);
			
			MainActivity mainActivity = DeviceHelper.mainActivity;
			FleetDataStore fleetDataStore = BridaVelSystem.dataStore;
			if (remoteLogging)
			{
				// Errors use key code 0; logWarning uses 1, logInfo 2 and logVerbose 4.
				dispatchLog((byte) 0, tag, message);
			}
		}
	}

    public static void logErrorWithCause(String tag, String message, Throwable e)
    {
    	// Produces "message: cause message", for example "Save failed: disk full". e must be
    	// non-null because getMessage is called on it.
    	String logInfoMessage = ProtocolCodes.builderOf(message, ": ").append(e.getMessage()).toString();
		logError(tag, logInfoMessage);
	}

    public static void logInfo(String tag, String message)
    {	
    	if (message != null)
    	{
			Log.i(tagPrefix + tag, message);
			MainActivity mainActivity = DeviceHelper.mainActivity;
			FleetDataStore fleetDataStore = BridaVelSystem.dataStore;
			if (remoteLogging)
			{
				dispatchLog((byte) 2, tag, message);
			}
		}
	}

    public static void logVerbose(String tag, String message)
    {	
    	if (message != null)
    	{
			Log.v(tagPrefix + tag, message);
			MainActivity mainActivity = DeviceHelper.mainActivity;
			FleetDataStore fleetDataStore = BridaVelSystem.dataStore;
			if (remoteLogging)
			{
				dispatchLog((byte) 4, tag, message);
			}
		}
	}

    public static void logWarning(String tag, String message)
    {	
    	if (message != null)
    	{
			Log.w(tagPrefix + tag, message);
			if (remoteLogging)
			{
				dispatchLog((byte) 1, tag, message);
			}
		}
	}
}
