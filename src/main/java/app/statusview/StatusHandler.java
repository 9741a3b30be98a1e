/*
 * A Handler that stores a mode but behaves the same for every value. Each branch calls
 * Handler.handleMessage, which does nothing, so messages take effect only through a Callback given
 * to the third constructor or through posted Runnables.
 */
package app.statusview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class StatusHandler extends Handler
{
    public final int mode;
    
    public StatusHandler() {
        super();
        this.mode = 0;
    }
    
    public StatusHandler(final Looper looper, final int mode) {
        super(looper);
        this.mode = mode;
    }
    
    public StatusHandler(final Looper looper, final Callback callback, final int mode) {
        super(looper, callback);
        this.mode = mode;
    }
    
    @Override
    public void handleMessage(final Message message) {
        switch (this.mode) {
            case 0: {
                super.handleMessage(message);
                break;
            }
            default: {
                super.handleMessage(message);
                break;
            }
        }
    }
}
