package app.config;

import android.app.Activity;

import device.hardware.DeviceHelper;

/**
 * A device's fixed audio setting: the stream its hardware volume keys control (SoundManager
 * makes one with 4, the alarm stream, on HECH1A1 devices). One instance per process; apply()
 * puts it on the main screen.
 */
public final class ConfigHolder
{
    public static ConfigHolder instance;
    public final int streamType;

    public ConfigHolder(int streamType)
    {
        this.streamType = streamType;
    }

    public static void apply()
    {
        Activity activity = DeviceHelper.mainActivity;

        if (instance != null && activity != null)
        {
            activity.setVolumeControlStream(instance.streamType);
        }
    }
}
