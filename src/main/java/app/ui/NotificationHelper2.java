/*
 * Posts the app's status, missed-call and message notifications and drives device LEDs through
 * static state that init fills in and every method but setLed relies on. showNotification turns a
 * type into content and a notification id, merging missed calls and messages per sender in
 * callQueue and messageQueue; cancelNotification and cancelAll empty those queues along with their
 * notifications. notifyLed lights a color both through setLed and through a model-specific LED
 * notification, and updateLedStatus cancels those notifications and posts each model's off form.
 */
package app.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dream.autosdkpoc.UserSettingManager;
import com.bridavel.BridaVelSystem;
import com.bridavel.NotificationDeleteReceiver;
import com.bridavel.R;
import com.bridavel.thirdparty.ZTE;

import app.notification.CompatNotificationBuilder;
import app.settings.AppSettings;
import device.util.DeviceUtils;
import app.codec.ProtocolCodes;
import device.hardware.DeviceHelper;

import java.util.Iterator;
import java.util.Vector;

public abstract class NotificationHelper2 {

    /**
     * Bundles behind notification 1004, each with deviceid, username and message keys;
     * showNotification keeps one per deviceid, from least to most recent.
     */
    final public static Vector messageQueue = new Vector<>();
    /**
     * Same for missed-call notification 1002, keyed by deviceid, with username shown.
     */
    final public static Vector callQueue = new Vector<>();
    /**
     * Set by init and dereferenced without null checks, so init must run first.
     */
    public static NotificationManager notificationManager;
    public static Activity activity;

    /**
     * Most recent notification posted by showNotification; LED notifications do not update it.
     */
    public static Notification lastNotification = null;

    /**
     * Created in init on API 26 and above; stays null on older versions.
     */
    public static NotificationChannel channel = null;

    public static AudioManager audioManager = null;

    /**
     * After cancelling, the senders merged into 1004 or 1002 are forgotten, so the next
     * notification of that id lists only new ones; other ids leave both queues alone.
     */
    public static void cancelNotification(int type) {
        notificationManager.cancel(type);

        if(type!=1004){
            if(type==1002)
                callQueue.clear();
        }else
            messageQueue.clear();
    }

    public static void cancelAll() {
        notificationManager.cancelAll();
        messageQueue.clear();
        callQueue.clear();
    }

    /**
     * Reposts each model's LED notification with zero color under the same id notifyLed uses, so
     * the lit one is replaced, e.g. 20160322 on TE390 and 4 on TE300.
     */
    public static void updateLedStatus() {
        Notification notification = new Notification();
        notification.ledARGB = Color.argb(0 ,0, 0, 0);
        notification.ledOnMS = 0;
        notification.ledOffMS = 0;

        // 1101 and 1102 are the ids notifyLed posts under on models outside the listed ones.
        notificationManager.cancel(1102);
        notificationManager.cancel(1101);

        setLed("green", false);
        setLed("red", false);

        if(DeviceHelper.isTe390Device() == true){
            notificationManager.notify(20160322, notification);
        }
        else if( DeviceHelper.isTe300Device() == true)
        {
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notificationManager.notify(4, notification);
        }
        else if(DeviceHelper.isPnc370Device()){
            // PNC370 posts id 1 twice with different colors; the second post replaces the first.
            notification.ledOnMS = 1;
            notification.flags = 1024;
            notification.ledARGB = 16711680;
            notificationManager.notify(1, notification);

            notification.ledARGB = 65280;
            notificationManager.notify(1, notification);
        }
        else if(BridaVelSystem.getDeviceName().contains("e600") || DeviceHelper.isE690Device() == true){
            // E600 and E690 cancel id 199, where notifyLed posts their channel-based notification.
            notificationManager.cancel(199);
        }
    }

    /**
     * 1101 selects red and 1102 green, each also switched on through setLed; any other id keeps
     * the default color, skips setLed, and is still posted under itself on unlisted models.
     */
    public static void notifyLed(int notificationId) {
        Notification notification = new Notification();
        if (notificationId == 1101) {
            notification.ledARGB = Color.RED;

            setLed("red", true);
            if(DeviceHelper.isPnc370Device()){
                notification.ledARGB = Color.RED;
            }
        } else if (notificationId == 1102) {
            notification.ledARGB = Color.GREEN;

            setLed("green", true);
            if(DeviceHelper.isPnc370Device()){
                notification.ledARGB = Color.GREEN;
            }
        }

        // 1025 and the PNC370 value 1024 differ only in the lowest bit.
        notification.flags = 1025;
        notification.ledOnMS = 1;
        notification.ledOffMS = 0;

        if(DeviceHelper.isTe390Device() == true){
            notificationManager.notify(20160322, notification);
        }
        else if(DeviceHelper.isTe300Device() == true)
        {
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notificationManager.notify(4, notification);
        }
        else if(DeviceHelper.isPnc370Device()) {
            // just turn on LED
            notification.flags = 1024;
            notificationManager.notify(1, notification);
        }
        else if(BridaVelSystem.getDeviceName().contains("e600") || DeviceHelper.isE690Device() == true){
            // Below API 26 these models post nothing; otherwise 1101 takes the ZTE tx channel's
            // light color and any other id the rx channel's, shown 6000 ms on and 0 off.
            if ((Build.VERSION.SDK_INT >= 26))
            {
                NotificationChannel ledChannel;
                if(notificationId == 1101){
                    ledChannel = ZTE.channel_tx;
                }else{
                    ledChannel = ZTE.channel_rx;
                }

                CompatNotificationBuilder compatBuilder = new CompatNotificationBuilder(activity, ledChannel.getId());
                long now = System.currentTimeMillis();
                compatBuilder.notification.when = now;
                int lightColor = ledChannel.getLightColor();
                compatBuilder.notification.ledARGB = lightColor;
                compatBuilder.notification.ledOnMS = 6000;
                compatBuilder.notification.ledOffMS = 0;
                // Clears only the lowest flag bit, keeping the builder's other flags.
                compatBuilder.notification.flags &= -2;

                notification = compatBuilder.build();
                // Reposted as 199 whichever color was chosen, so updateLedStatus can cancel it
                // with one call.
                notificationId = 199;
                notificationManager.notify(notificationId, notification);
            }
        }else
            notificationManager.notify(notificationId, notification);
    }

    /**
     * The type picks the content and becomes the notification id: types 1 to 4 all map to 1000 so
     * each replaces the previous status, 1111 and 1112 keep their ids with the caller's title and
     * text, 1002 and 1004 merge senders, and any other type is posted under itself with no
     * content. For 1002 and 1004 the bundle must carry deviceid, since equals is called on it.
     */
    public static final void showNotification(int type, String title, String message, Bundle bundle) {
        Intent intent = new Intent(activity, activity.getClass());
        Intent intent2 = new Intent(activity, NotificationDeleteReceiver.class);

        Notification.Builder builder = new Notification.Builder(activity).setDefaults(0);
        // builder2 is the same object as builder.
        Notification.Builder builder2 = builder;
        long currentTime = System.currentTimeMillis();
        builder2.setWhen(currentTime);

        if ((Build.VERSION.SDK_INT >= 26)) {
            NotificationHelper.setDefaultChannelId(builder2);
        }

        switch (type) {
            case 1: {

                type = 1000;
                builder.setContentText(message);
                String str = activity.getString(R.string.status_notification);
                builder.setContentTitle(str);
                builder2.setSmallIcon(R.drawable.ic_stat_connected);
                builder.setOngoing(true);
                break;
            }
            case 2: {
                type = 1000;
                builder.setContentText(message);
                String str = activity.getString(R.string.status_notification);
                builder.setContentTitle(str);
                builder2.setSmallIcon(R.drawable.ic_stat_disconnected);
                builder.setOngoing(true);
                break;
            }

			case 3: {

				type = 1000;
				builder.setContentText(message);
				String str = activity.getString(R.string.status_notification);
				builder.setContentTitle(str);
				builder2.setSmallIcon(R.drawable.ic_stat_notlogged);
				builder.setOngoing(true);
				break;
			}

            case 4: {

                type = 1000;
                builder.setContentText(message);
                String str = activity.getString(R.string.service_notification);
                builder.setContentTitle(str);
                builder2.setSmallIcon(R.drawable.ic_stat_service);
                builder.setOngoing(true);
                break;
            }
            case 1111: {
                builder.setContentText(message);
                builder.setContentTitle(title);
                builder2.setSmallIcon(R.drawable.ic_stat_vpn_on);
                builder.setOngoing(true);
                break;
            }
            case 1112: {
                builder.setContentText(message);
                builder.setContentTitle(title);
                builder2.setSmallIcon(R.drawable.ic_stat_vpn_off);
                builder.setOngoing(true);
                break;
            }
            case 1002: {
                String deviceId = bundle.getString("deviceid");
                Iterator<Bundle> iterator = (Iterator)callQueue.iterator();

                // The block is left when no queued bundle has this deviceid; otherwise the first
                // match is removed before the new bundle is appended, so a repeat caller moves to
                // the end instead of appearing twice.
                findExisting:
                {
                    Bundle called;
                    do {
                        if (!iterator.hasNext()) {
                            break findExisting;
                        }

                        called = iterator.next();
                    } while (!deviceId.equals(called.getString("deviceid")));

                    callQueue.remove(called);
                }

                callQueue.add(bundle);
                type = 1002;
                String str = activity.getString(R.string.missed_calls);
                builder2.setLights(Color.argb(255 ,0, 0, 255), 1000, 1000);
                builder.setAutoCancel(true);
                builder2.setSmallIcon(R.drawable.ic_stat_missed_call);
                builder.setContentTitle(str);

                // The message argument is replaced by the queued usernames joined with commas.
                message = "";

                Iterator names = callQueue.iterator();

                while (names.hasNext()) {
                    Bundle entry = (Bundle) names.next();
                    message = ProtocolCodes.builderOf(message, ", ")
                            .append(entry.getString("username")).toString();
                }

                // The two characters cut are the separator before the first name, e.g. ', Ann,
                // Bob' becomes 'Ann, Bob'; the length check keeps substring off an empty string.
                int length = message.length();
                if (length > 0) {
                    message = message.substring(2, length);
                }

                builder.setContentText(message);
                break;
            }
            case 1004: {
                String deviceId = bundle.getString("deviceid");
                Iterator<Bundle> iterator = (Iterator)messageQueue.iterator();

                findExisting:
                {
                    Bundle existing;
                    do {
                        if (!iterator.hasNext()) {
                            break findExisting;
                        }

                        existing = iterator.next();
                    } while (!deviceId.equals(existing.getString("deviceid")));

                    messageQueue.remove(existing);
                }

                messageQueue.add(bundle);
                type = 1004;
                builder2.setLights(Color.argb(255, 0, 0, 255), 1000, 1000);
                builder.setAutoCancel(true);
                builder2.setSmallIcon(R.drawable.ic_stat_message);
                // One sender shows that sender's name and message; two or more show the
                // new_messages title and the joined names.
                if (messageQueue.size() == 1) {

                    Bundle first = (Bundle)messageQueue.firstElement();
                    String userName = first.getString("username");
                    builder.setContentTitle(userName);

                } else {

                    String str = activity.getString(R.string.new_messages);
                    builder.setContentTitle(str);

                }


                if (messageQueue.size() == 1) {

                    Bundle first = (Bundle)messageQueue.firstElement();
                    String text = first.getString("message");
                    builder.setContentText(text);

                } else {

                    message = "";

                    Iterator names = messageQueue.iterator();

                    while (names.hasNext()) {
                        Bundle entry = (Bundle) names.next();
                        message = ProtocolCodes.builderOf(message, ", ")
                                .append(entry.getString("username")).toString();
                    }

                    int length = message.length();
                    if (length > 0) {
                        message = message.substring(2, length);
                    }

                    builder.setContentText(message);
                }

                // Defaults become 2 when the ringer is in vibrate mode or AppSettings.vibrate is
                // set; otherwise they stay 0.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    builder.setDefaults(2);
                } else if (AppSettings.vibrate == true) {
                    builder.setDefaults(2);
                }
                break;
            }
            default:
                break;
        }

        // Both intents carry the final id, e.g. 1000 for types 1 to 4, not the type passed in.
        intent.putExtra("notifytype", type);
        intent2.putExtra("notifytype", type);

        // The content intent's request code is the id and the delete intent's is the id plus
        // 1000000, keeping the two apart; FLAG_CANCEL_CURRENT replaces any earlier intent with the
        // same code so new extras apply.
        builder.setContentIntent(PendingIntent.getActivity(activity, type, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setDeleteIntent(PendingIntent.getBroadcast(activity, 1000000 + type, intent2, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder.getNotification();
        lastNotification = notification;
        notificationManager.notify(type, notification);

    }

    /**
     * On API 26 and above it creates the default channel through NotificationHelper, clears its
     * sound and registers it with the manager.
     */
    public static void init(Activity activity) {
        NotificationHelper2.activity = activity;
        notificationManager = (NotificationManager) activity.getSystemService("notification");

        audioManager = (AudioManager) NotificationHelper2.activity.getSystemService(Context.AUDIO_SERVICE);// ringer modes: 0 (silent), 1 (vibrate), 2 (normal)

        Uri.parse("android.resource://"
                + NotificationHelper2.activity.getPackageName() + "/R.raw.sound_150");

        if ((Build.VERSION.SDK_INT >= 26))
        {
            channel = NotificationHelper.createDefaultChannel();
            NotificationChannel defaultChannel = channel;
            NotificationHelper.clearSound(defaultChannel);

            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Switches a color through every vendor route at once. When on, red and green each send their
     * own broadcasts and set color 1 or 2 in the intent extra and DeviceUtils.setLedColor; any
     * other color sends no broadcast and no extra but still reaches the writers below.
     */
    public static void setLed(String color, boolean status) {
        Intent intent4 = new Intent("unipro.led.set");
        int brightness=0;

        if (status) {
            if (color.equals("red")) {
                DeviceHelper.sendBroadcastAction("com.dfl.redled.on");
                DeviceHelper.sendBroadcastAction("android.led.ptt.red");
                DeviceHelper.sendBroadcastAction("android.led.red.on");
                DeviceHelper.sendBroadcastAction("com.intent.redled.on");

                intent4.putExtra("color", 1);

                DeviceUtils.setLedColor(1);

            }
            else if (color.equals("green")) {
                DeviceHelper.sendBroadcastAction("com.dfl.greenled.on");
                DeviceHelper.sendBroadcastAction("android.led.ptt.green");
                DeviceHelper.sendBroadcastAction("android.led.green.on");
                DeviceHelper.sendBroadcastAction("com.intent.greenled.on");

                intent4.putExtra("color", 2);

                DeviceUtils.setLedColor(2);
            }

            DeviceHelper.writeSysLed(color, true);
            DeviceHelper.writeBreathLight(color, true);
            DeviceHelper.writeRedGreenLed(color, true);
            DeviceHelper.writeTeloxLed(color, true);
            DeviceHelper.sendMt100Led(color, true);
            DeviceHelper.sendE120PttLight(color, true);
            DeviceHelper.setAp350Led(color, true);
            DeviceHelper.writeAw2013Led(color, true);
            // These two device names also get the vendor flashing mode, with 19 for red, 20
            // otherwise, and the same on or off state.
            if(BridaVelSystem.getDeviceName().contains("HYTS5A1") || BridaVelSystem.getDeviceName().contains("HYTS7A1")){
                UserSettingManager usm = UserSettingManager.getInstance();
                if(color.equals("red")){
                    brightness=19;
                }else{
                    brightness=20;
                }
                usm.setLedFlashingMode(brightness,status);
            }

        }
        else {

            // Turning off ignores the color for the broadcasts and both system LEDs; the other
            // writers still receive the color passed in.
            DeviceHelper.sendBroadcastAction("android.led.ptt.turn_off");
            DeviceHelper.sendBroadcastAction("com.dfl.redled.off");
            DeviceHelper.sendBroadcastAction("com.dfl.greenled.off");
            DeviceHelper.sendBroadcastAction("com.dfl.led.off");
            DeviceHelper.sendBroadcastAction("android.led.red.off");
            DeviceHelper.sendBroadcastAction("android.led.green.off");
            DeviceHelper.sendBroadcastAction("com.intent.redled.off");
            DeviceHelper.sendBroadcastAction("com.intent.greenled.off");
            DeviceHelper.sendBroadcastAction("com.intent.led.off");

            DeviceHelper.writeSysLed("red", false);
            DeviceHelper.writeSysLed("green", false);
            DeviceHelper.writeBreathLight("", false);
            DeviceHelper.writeRedGreenLed(color, false);
            DeviceHelper.writeTeloxLed(color, false);
            DeviceHelper.sendMt100Led(color, false);
            DeviceHelper.sendE120PttLight(color, false);
            DeviceHelper.setAp350Led(color, false);
            DeviceHelper.writeAw2013Led(color, false);

            if(BridaVelSystem.getDeviceName().contains("HYTS5A1") || BridaVelSystem.getDeviceName().contains("HYTS7A1")){
                UserSettingManager usm = UserSettingManager.getInstance();
                if(color.equals("red")){
                    brightness=19;
                }else{
                    brightness=20;
                }
                usm.setLedFlashingMode(brightness,status);
            }

            DeviceUtils.setLedColor(0);
        }

        // unipro.led.set is sent on both paths when DeviceHelper.broadcastContext is set, carrying
        // a color extra only when red or green was switched on.
        if(DeviceHelper.broadcastContext != null)
            DeviceHelper.broadcastContext.sendBroadcast(intent4);
    }

}
