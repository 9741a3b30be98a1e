package com.bridavel;

import java.util.TimerTask;

/**
 * Ends the 500 ms hold of an odd-type PTT packet: the held packet is delivered now.
 */
public final class PttTimerTask extends TimerTask {

    @Override
    public void run() {
        synchronized (BridaVelSystem.tabLock) {
            if (BridaVelSystem.pendingPtt != null) {
                BridaVelSystem.deliverPacket(BridaVelSystem.pendingPtt);
                BridaVelSystem.pendingPtt = null;
            }
        }
    }
}
