// Stand-in for org.libsdl.app.HIDDeviceManager (the SDL library's HID device manager, not
// available off-device): receives the input reports of the HID devices. It keeps the last report
// per device instead of passing it to native SDL.
package org.libsdl.app;

import java.util.HashMap;

public class HIDDeviceManager {

    public final HashMap<Integer, byte[]> lastReports = new HashMap<>();

    public void HIDDeviceInputReport(int deviceId, byte[] report) {
        synchronized (lastReports) {
            lastReports.put(deviceId, report);
        }
    }
}
