/*
 * Singleton event listener that keeps static references to status views and the tracked call id,
 * and turns each event into a kind-0 StatusUpdateTask posted to one shared Handler.
 */
package app.statusview;

import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridavel.MainActivity;
import app.events.EventListener;

import java.util.UUID;

public final class StatusDispatcher
implements EventListener {
    public static final Handler handler = new Handler();
    public static MainActivity activity;
    public static FrameLayout container;
    public static StatusBarView panel;
    public static TextView subtitleView;
    public static TextView titleView;
    public static UUID currentId = UUID.fromString("00000000-0000-0000-0000-000000000000");
    public static final StatusDispatcher INSTANCE;

    static {
        INSTANCE = new StatusDispatcher();
    }

    @Override
    public final void OnEvent(Object source, Object event) {
        // The source argument is ignored; the posted task reads and writes this class's static
        // views and currentId when it runs.
        handler.post(new StatusUpdateTask(event, 0));
    }
}
