/*
 * Runs one of several UI and upkeep jobs chosen by the action code given at construction: tour
 * reminders, the startup dialog, PTT and contact refreshes, activity recreation, queued audio
 * download dialogs, a pending hardware key, contact list focus and clearing keep-screen-on. Every
 * job reads or changes static state held in DeviceHelper, ChannelControl, DFLKeyReceiver or
 * BridaVelSystem, so each run acts on whatever that shared state holds at that moment. The
 * TaskHandle constructor does not keep its argument and fixes the action code to 9.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import app.welsafen.WelsaFen;
import app.welsafen.WelsaFenPoint;
import app.settings.ChannelControl;
import app.tasks.TaskHandle;
import app.ui2.AudioDownloadDialog;
import app.ui2.EventRecord;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.SubscribersActivity;
import com.bridavel.thirdparty.DFLKeyReceiver;

import device.hardware.DeviceHelper;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Stack;
import java.util.concurrent.ConcurrentSkipListMap;

public final class DeferredAction
  implements Runnable
{
  /**
   * Selects the branch of run(); it cannot change after construction, so one instance always does
   * the same job.
   */
  public final int action;

  public DeferredAction(int paramInt)
  {
    action = paramInt;
  }

  public DeferredAction(TaskHandle paramTaskHandle)
  {
    action = 9;
  }

  public final void run()
  {
    switch (action)
    {
    case 0:
      if (BridaVelSystem.dataStore != null)
      {
        // Only devices with a non-empty name and state 1 are checked for reminders.
        for (WelsaFen localWelsaFen : (Collection<WelsaFen>)BridaVelSystem.dataStore.devices.values())
        {
          String localName = localWelsaFen.name;
          if ((localName != null) && (!localName.equals("")) && (localWelsaFen.state == 1))
          {
            ConcurrentSkipListMap localPoints = localWelsaFen.points;
            int i = 0;
            if (localPoints != null)
            {
              // count points that have either of the first two flags set
              for (WelsaFenPoint localWelsaFenPoint : (Collection<WelsaFenPoint>)localPoints.values())
              {
                int j = localWelsaFenPoint.state;
                // A point counts when bit 0 or bit 1 of its state is set; any counted point
                // suppresses the reminder for this device.
                if (((j & 0x1) <= 0) && ((j & 0x2) <= 0))
                  continue;
                i++;
              }
            }
            if (i == 0)
            {
              // With no earlier reminder, the alarm fires at once and the timestamp is recorded;
              // continue skips the repeat check so the alarm does not fire twice in one pass.
              if (localWelsaFen.lastReminder == null)
              {
                DeviceHelper.mainActivity.showTourAlarm(localWelsaFen.name);
                localWelsaFen.lastReminder = new Date();
                continue;
              }
              // A repeat interval of zero or less means the alarm is shown only once.
              if (localWelsaFen.repeatAnnouncement > 0)
              {
                Calendar localCalendar = Calendar.getInstance();
                localCalendar.setTime(localWelsaFen.lastReminder);
                // Field 13 is Calendar.SECOND, so minutes are converted to seconds: with a repeat
                // of 5 and a last reminder at 10:00:00, the alarm fires again on the first run
                // after 10:05:00.
                localCalendar.add(13, localWelsaFen.repeatAnnouncement * 60);
                if (localCalendar.getTime().before(new Date()))
                {
                  DeviceHelper.mainActivity.showTourAlarm(localWelsaFen.name);
                  localWelsaFen.lastReminder = new Date();
                }
              }
            }
          }
        }
      }
      return;
    case 1:
      new StartupDialogFragment().show(DeviceHelper.mainActivity.getFragmentManager(), "dialog");
      return;
    case 2:
      DeviceHelper.updatePttStatus();
      return;
    case 3:
      DeviceHelper.refreshContacts();
      return;
    case 4:
      DeviceHelper.mainActivity.recreate();
      return;
    case 5:
      // Shows at most one queued record per run, and only when no download dialog is visible, so
      // dialogs never stack; Stack.pop takes the most recently queued record first.
      if (ChannelControl.pending)
      {
        Stack localStack = ChannelControl.queue;
        if (localStack.size() > 0)
        {
          Dialog localDialog = ChannelControl.currentDialog;
          if ((localDialog == null) || (!localDialog.isShowing()))
          {
            EventRecord localEventRecord = (EventRecord)localStack.pop();
            (ChannelControl.currentDialog = new AudioDownloadDialog(DeviceHelper.mainActivity, localEventRecord)).show();
          }
        }
        // The pending flag is cleared only once the queue is empty, so later runs keep draining
        // the remaining records.
        if (localStack.size() == 0)
          ChannelControl.pending = false;
      }
      return;
    case 6:
      if (DFLKeyReceiver.keyPending)
      {
        if (DeviceHelper.mainActivity != null)
          MainActivity.handleKey(0, DFLKeyReceiver.action);
        // The flag is cleared even when there is no main activity, so a key that arrives with no
        // activity is dropped rather than replayed later.
        DFLKeyReceiver.keyPending = false;
      }
      return;
    case 7:
    {
      MainActivity localMainActivity = DeviceHelper.mainActivity;
      // The current activity is cast to SubscribersActivity only while the contacts tab is
      // current.
      if ((localMainActivity != null) && (localMainActivity.getTabHost().getCurrentTabTag() == "contacts"))
      {
        SubscribersActivity localSubscribersActivity = (SubscribersActivity)localMainActivity.getCurrentActivity();
        if (localSubscribersActivity != null)
        {
          // Contact mode 0 focuses the first device row and mode 1 the first group row; any other
          // mode, or an empty table, leaves focus where it is.
          int k = DeviceHelper.contactMode;
          View localView;
          if (k == 0)
          {
            if (localSubscribersActivity.deviceTable.getChildCount() > 0)
              localView = localSubscribersActivity.deviceTable.getChildAt(0);
            else
              localView = null;
          }
          else if ((k == 1) && (localSubscribersActivity.groupTable.getChildCount() > 0))
          {
            localView = localSubscribersActivity.groupTable.getChildAt(0);
          }
          else
          {
            localView = null;
          }
          if (localView != null)
          {
            localView.setFocusable(true);
            localView.requestFocus();
            // requestFocusFromTouch is also called so the row takes focus even while the device is
            // in touch mode.
            localView.requestFocusFromTouch();
          }
        }
      }
      return;
    }
    case 8:
      DeviceHelper.setKeepScreenOn(false);
      return;
    default:
      throw null;
    }
  }
}
