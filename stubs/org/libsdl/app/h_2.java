// Stand-in for org.libsdl.app.h_2, the SDL library's obfuscated USB HID device (HIDDeviceUSB,
// not available off-device): the fields WorkerThread's HID read loop uses. a is the device
// manager that receives input reports, e the device id, f the open connection, g the input
// endpoint, j "running" and k "paused".
package org.libsdl.app;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public class h_2 {
    public HIDDeviceManager a;
    public int e;
    public UsbDeviceConnection f;
    public UsbEndpoint g;
    public volatile boolean j;
    public volatile boolean k;
}
