/*
 * Click handler for an SOS notification. Kind 0 stops the alert through the static
 * SOSNotification.stopAlert; any other kind hides only this listener's notification instance.
 */
package app.ui2;

import android.view.View;

import com.bridavel.views.SOSNotification;

public final class SOSNotificationClickListener implements android.view.View.OnClickListener {

    public final SOSNotification notification;
    public final int kind;
    public SOSNotificationClickListener(SOSNotification notification, int kind) {
        this.kind = kind;
        this.notification = notification;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch(kind){
            case 0: {
                SOSNotification.stopAlert();
                return;
            }
            default:
                notification.hide();
                return;
        }
    }
}
