/*
 * Wraps single Android framework calls in static methods, so callers reach Bluetooth GATT
 * connections, notification actions, icon tinting, media descriptions and audio device lists
 * through one class. Each method forwards its arguments unchanged and keeps no state.
 */
package app.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaDescription;
import android.net.Uri;

import ble.GattCallback;
import org.libsdl.app.e_2;

public abstract class ApiCompat
{
	/**
	 * Passes autoConnect as true, so the stack keeps trying to connect whenever the device comes
	 * in range. The transport argument is fixed at 2, the same as in connectGattDirect.
	 */
	public static BluetoothGatt connectGattAuto(BluetoothDevice device, Context context, GattCallback gattCallback)
    {
        return device.connectGatt(context, true, gattCallback, 2);
    }

    /**
     * Same call as connectGattAuto, but autoConnect is false, so this is a direct connection
     * attempt. The callback is an e_2 instead of a GattCallback.
     */
    public static BluetoothGatt connectGattDirect(BluetoothDevice device, Context context, e_2 sdlCallback)
    {
        return device.connectGatt(context, false, sdlCallback, 2);
    }
	
	public static Notification.Action.Builder newNotificationAction(Icon icon, CharSequence text, PendingIntent intent)
    {
        return new Notification.Action.Builder(icon, text, intent);
    }
    
    public static Icon createIconFromResource(int resId, String resPkg)
    {
        // The argument order flips here: the package name comes first in the framework call.
        return Icon.createWithResource(resPkg, resId);
    }
	
	public static void setIconTint(Icon icon, ColorStateList tint)
	{
        icon.setTintList(tint);
    }
    
    public static void setIconTintMode(Icon icon, PorterDuff.Mode tintMode)
    {
        icon.setTintMode(tintMode);
    }

 	public static void setMediaDescriptionUri(MediaDescription.Builder mediaDescription, Uri mediaUri)
 	{
 		mediaDescription.setMediaUri(mediaUri);
 	}

    /**
     * Passes the fixed flag value 3 to getDevices and returns the array the framework gives back.
     */
    public static AudioDeviceInfo[] getOutputDevices(AudioManager am)
    {
        return am.getDevices(3);
    }
}
