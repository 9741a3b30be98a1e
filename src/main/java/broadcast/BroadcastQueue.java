package broadcast;

import app.ui.PendingBroadcast;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-local broadcast queue drained by BridgeHandler (default mode, message 1). receivers maps a
 * receiver to its entries and is also the lock that guards pending.
 */
public final class BroadcastQueue {
    public final Context context;
    public final HashMap<Object, ArrayList<ReceiverEntry>> receivers = new HashMap<Object, ArrayList<ReceiverEntry>>();
    public final ArrayList<PendingBroadcast> pending = new ArrayList<PendingBroadcast>();

    public BroadcastQueue(Context context) {
        this.context = context;
    }
}
