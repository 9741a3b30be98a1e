package app.statusview;

import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridavel.MainActivity;

import java.util.UUID;

import app.events.EventListener;

/**
 * Singleton event listener that ignores the sender and forwards each event's data to a Handler by
 * posting a StatusUpdateTask built with the value 3. The no-argument Handler binds to the looper
 * of the thread that first loads this class, so that thread must have a looper.
 */
public final class UiEventRelay implements EventListener {
    public static final UiEventRelay instance = new UiEventRelay();
    public static final Handler handler = new Handler();
    public static UUID emptyId = java.util.UUID.fromString("00000000-0000-0000-0000-000000000000");

    public static FrameLayout rootLayout;
    public static TextView titleText;
    public static TextView statusText;
    public static TextView messageText;
    public static MainActivity mainActivity;

    @Override
    public void OnEvent(Object sender, Object data) {
         handler.post(new StatusUpdateTask(data, 3));
    }
}
