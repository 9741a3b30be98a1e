package com.bridavel;

import app.fleet.call.ActiveCall;

/**
 * Shows the peer of a call on the contacts tab, selected.
 */
public final class OpenSessionRunnable implements Runnable {

    private final ActiveCall call;

    public OpenSessionRunnable(ActiveCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        MainActivity.openTarget(call.peerId, 1, true);
    }
}
