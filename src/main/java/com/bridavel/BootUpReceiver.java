/*
 * Boot broadcast handler that, when boot start is enabled in AppSettings, announces the app once
 * per process. It then either opens the main screen directly or posts an ongoing notification.
 * Settings are loaded with the received context first, and excluded devices and two device models
 * are skipped. Autostart happens only when autoStart is set and the saved login state is nonzero.
 * Otherwise the notification's content intent opens the login screen preceded by the parent
 * activities declared in the manifest, built the way a task stack would be.
 */
package com.bridavel;

import app.ui.AppLog;
import app.ui.NotificationHelper;
import app.ui.NotificationHelper2;

import device.hardware.DeviceHelper;

import app.settings.AppSettings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public class BootUpReceiver extends BroadcastReceiver
{
	 /**
	  * Set once the "wf.launched" broadcast went out in this process.
	  */
	 static boolean launchBroadcastSent;

	 /**
	  * The intent of the activity's declared parent (manifest parentActivityName), or null.
	  */
	 private static Intent parentActivityIntent(Context context, ComponentName component) throws PackageManager.NameNotFoundException
	 {
		 ActivityInfo info = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
		 // Returns null at the top of the parent chain, which ends the loop in onReceive.
		 if (info.parentActivityName == null) return null;
		 return new Intent().setComponent(new ComponentName(component.getPackageName(), info.parentActivityName));
	 }

	 @Override
	 public final void onReceive(final Context context, Intent intent)
	 {
	 		  AppLog.logInfo("BootUpReceiver", "wf->Bootup Receiver");


					  // The received context becomes the application context before settings are
					  // loaded and the device checks run.
					  DeviceHelper.applicationContext=context;

					  AppSettings.load(context);

					  if (DeviceHelper.isExcludedDevice()) return;

					  String  model = BridaVelSystem.getDeviceName();
					  // Any device name containing either model tag is skipped before any
					  // broadcast, launch or notification.
					  if(model.contains("28Y") || model.contains("ZGi")) return;
		
					  if (AppSettings.bootEnabled)
					  {
						  // The static flag only guards repeats within one process; a new process
						  // sends the broadcast again on its next delivery.
						  if (!launchBroadcastSent)
						  {
							  DeviceHelper.sendBroadcastAction("wf.launched");
							  launchBroadcastSent = true;
						  }

						  if (AppSettings.autoStart && AppSettings.loginState!=0)
						  {
								  try 
								  {
									  AppLog.logInfo("BootUpReceiver", "wf->Bootup Autostart");
		
									  Intent launchIntent = new Intent(context, MainActivity.class);
									  launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									  // The autostart extra marks this launch for MainActivity;
									  // NEW_TASK is needed because a receiver context has no task
									  // of its own.
									  launchIntent.putExtra("autostart", true);
		
									  context.startActivity(launchIntent);
		
									  AppLog.logInfo("BootUpReceiver", "wf->Autostart MainActivity");
								  } 
								  catch (Exception e) 
								  {
								  }
						  }
						  else 
						  {
								  Vector<String> messageQueue = NotificationHelper2.messageQueue;
								  Intent launchIntent = new Intent(context, LoginActivity.class);
								  
								    ArrayList<Intent> result = new ArrayList<>(); 					
									
								  ComponentName c = new ComponentName(context, LoginActivity.class);
								  Intent activityintent = null;
								  // insertAt is 0 because the list is empty, so each parent goes
								  // in front. If LoginActivity's parent is A and A's parent is B,
								  // the list becomes [B, A], then [B, A, login] after the append.
								  int insertAt = result.size();
								  
								  // collect the parent activity chain in front of the login screen
								  try {
								        for (activityintent=parentActivityIntent(context, c);
								             activityintent != null;
								             activityintent=parentActivityIntent(context, activityintent.getComponent())) {
									result.add(insertAt, activityintent);
								        }
								  } catch (PackageManager.NameNotFoundException e) {
									Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
									// A component the package manager cannot find becomes an
									// IllegalArgumentException, ending onReceive without a
									// notification.
									throw new IllegalArgumentException(e);
								  }
							  
								  result.add(launchIntent);
							  
								   if (result.isEmpty()) {
								      throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
						}
						    Intent[] array = result.toArray(new Intent[result.size()]);
						    // Only the root intent gets the task flags, so tapping the
						    // notification clears any existing task and starts a new one over the
						    // home screen with the whole back stack.
						    array[0] = new Intent(array[0]).addFlags(
						            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
						    // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request
						    // code 0 and replaces it; Android requires FLAG_IMMUTABLE or FLAG_MUTABLE.
						    int flags = 

						      PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;

					        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, array, flags,
																  			null);  
								  

								  Notification.Builder notification;
								  NotificationManager fleetNotificationManager;
				
				
								  // The default channel is created before the builder is tied to
								  // it, because a notification posted to a channel needs that
								  // channel to exist.
								  notification = new Notification.Builder(context).setDefaults(0);
								  ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(NotificationHelper.createDefaultChannel());
								  NotificationHelper.setDefaultChannelId(notification);
								  // when
								  notification.setWhen(System.currentTimeMillis());
				
								  // contentText
								  notification.setContentText(context.getString(R.string.service_running));
				
								  // contentTitle
								  notification.setContentTitle(context.getString(R.string.app_name));
				
								  // icon
								  notification.setSmallIcon(R.drawable.ic_stat_notlogged);
				
								  // Ongoing keeps the notification from being swiped away by the
								  // user.
								  notification.setOngoing(true);
								  notification.setContentIntent(pendingIntent);
				
								  fleetNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
								  // Id 1000 means a later notify with the same id replaces this
								  // one; the built notification is also kept in
								  // NotificationHelper2.lastNotification.
								  fleetNotificationManager.notify(1000, NotificationHelper2.lastNotification = notification.getNotification());
						  }
					  }

	 }//Overrided onReceive Function

	}//BootUpReceiver
