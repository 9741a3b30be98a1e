package app.notification;

import android.app.Notification;
import android.content.Context;

/**
 * A notification builder on a channel whose fields the caller sets straight on notification
 * (when, ledARGB, ledOnMS, ledOffMS, flags); build() gives the channel's notification with them.
 */
public final class CompatNotificationBuilder {
    public final Notification notification = new Notification();
    public final Context context;
    public final String channelId;

    public CompatNotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public Notification build() {
        Notification built = new Notification.Builder(context, channelId)
                .setWhen(notification.when)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .build();
        built.ledARGB = notification.ledARGB;
        built.ledOnMS = notification.ledOnMS;
        built.ledOffMS = notification.ledOffMS;
        built.flags = notification.flags;
        return built;
    }
}
