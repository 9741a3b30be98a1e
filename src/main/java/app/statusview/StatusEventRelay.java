/*
 * Singleton event listener that ignores the sender and forwards each event's data to a Handler by
 * posting a StatusUpdateTask built with the value 4. The no-argument Handler binds to the looper
 * of the thread that first loads this class, so that thread must have a looper.
 */
package app.statusview;

import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridavel.MainActivity;

import java.util.UUID;

import app.events.EventListener;

public final class StatusEventRelay implements EventListener {
    public static final StatusEventRelay instance = new StatusEventRelay();
    public static final Handler handler = new Handler();

    public static UUID emptyId = java.util.UUID.fromString("00000000-0000-0000-0000-000000000000");

    public static FrameLayout rootLayout;
    public static TextView titleText;
    public static TextView messageText;
    public static StatusBarView statusBarView;
    public static MainActivity mainActivity;

    @Override
    public final void OnEvent(Object sender, Object data) {
        this.handler.post(new StatusUpdateTask(data, 4));
    }
}
