package com.bridavel;

import java.util.TimerTask;

/**
 * The hub's 10 s tick: refreshes the network state and sends the (hourly) battery report.
 */
public final class SystemTimerTask extends TimerTask {

    @Override
    public void run() {
        BridaVelSystem.updateNetworkState();
        BridaVelSystem.reportBatteryStatus();
    }
}
