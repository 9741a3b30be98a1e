/*
 * Opens one native audio device and publishes its handle, frame size and exchange buffer as static
 * fields, which SoundCaptureSLES and SoundPlayerSLES read. The constructor picks a capture rate
 * from the device's native output rate and AudioRecord support, then passes it to the native open
 * together with the caller's rate. The static setters forward settings straight to native code.
 * close resets the handle to 0.
 */
package com.bridavel.client.audiovideo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;

import app.ui.AppLog;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import device.hardware.DeviceHelper;

public class SoundDeviceSLES {
    private static native void resample(int fromfreq, int tofreq, int channels, short[] inbuffer, int nsamples, short[] outbuffer);

    // JNI открытые методы
    private static native long open(String streamname, int recfreq, int playfreq, int framesize, short[] shortbuffer, int frameage, int framefifo, int mixeffects, int threshold);

    private static native void close(long handle);
    private static native void setagcmode(boolean on);
    private static native void setdelay(int frames);
    private static native void debugaec();
    private static native void blockplayer(boolean on);
    private static native void setduplexon();
    private static native void setduplexoff();
    private static native void setblockingmode(boolean on);
	public static native void SetServerLog(boolean on);

	public static native void setplayerstream(int stream);
    // размер фрейма 
    public static int frameSize ;    
    // дескриптор JNI аудиоустройства
    public static long handle;
    // общий буфер для обмена данными с JNI
    public static short [] buffer;
    /**
     * nsamples is both the frame size and the buffer length. A new instance overwrites every
     * static field.
     */
    public SoundDeviceSLES(int recfreq, int nsamples, int recfifo, int framefifo, int mixeffecs, int adaptivedelay) throws Exception {
    	// сохраним для дальнейшего использования    	
    	
    	frameSize = nsamples;
    	// создадим буфер, который будет использоваться для обмена данными с JNI
        buffer = new short[nsamples];
        // по умолчанию используем переданную частоту
        int playfreq = recfreq;
		// This needs DeviceHelper.applicationContext to be set, since it is dereferenced here
		// without a check.
		AudioManager am = (AudioManager) DeviceHelper.applicationContext.getSystemService(Context.AUDIO_SERVICE);
		String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		// If the property is missing, the caller's recfreq stays as the lower bound for the
		// search.
		if (sampleRate != null)	{
			playfreq = Integer.parseInt(sampleRate);
			AppLog.logInfo("SoundDeviceSLES", String.format("native frequency = %d", playfreq));
		}
		// Picks the smallest listed rate that is at least playfreq and gives a positive minimum
		// buffer. With a native rate of 44100, 8000 to 32000 are skipped and 48000 is taken if
		// supported. With 96000, nothing qualifies and frequency stays -1.
		int[] sampleRatesToTry = {8000, 16000, 32000, 48000};
		int frequency = -1;
		for (int i = 0; i < 4; i++)	{
			if (sampleRatesToTry[i] < playfreq) {
				continue;
			}
			int bufferSize = AudioRecord.getMinBufferSize(sampleRatesToTry[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize != AudioRecord.ERROR_BAD_VALUE && bufferSize != AudioRecord.ERROR) {
            	int value = bufferSize;
            	// This also rejects a size of 0, which the error-code check above lets through.
            	if (value > 0) {
            		frequency = sampleRatesToTry[i];
            		break;
            	}
			}
        }
		String streamname = BridaVelSystem.getDeviceName();
		// Adds a suffix to the stream name when the app name resource equals one specific value.
		if (DeviceHelper.applicationContext != null && DeviceHelper.applicationContext.getString(R.string.app_name).equals("InovaPTT")) {
			streamname = app.codec.ProtocolCodes.concat(streamname, "_InovaPTT");
		}
		// The chosen frequency goes first and the caller's recfreq second. A handle of 0 means the
		// native open failed.
		handle = SoundDeviceSLES.open(streamname, frequency, recfreq, nsamples, buffer, recfifo, framefifo, mixeffecs, adaptivedelay);
		if (handle == 0) {
			throw new Exception("Unsupported audio parameters: " + frequency + ", " + nsamples);
		}
    }

    /**
     * Zeroing the handle makes a second close do nothing.
     */
    public void close() {
        if (SoundDeviceSLES.handle != 0) {
            SoundDeviceSLES.close(SoundDeviceSLES.handle);
            SoundDeviceSLES.handle = 0;
        }
    }

    public static void setAgcMode(boolean enabled) {
        setagcmode(enabled);
    }
    public static void setBlockingMode(boolean b) {
        setblockingmode(b);
    }

    /**
     * The delay is counted in frames, not milliseconds.
     */
    public static void setDelay(int delay) {
        AppLog.logInfo("SoundDeviceSLES", String.format("set network delay = %d (frames)", delay));
        setdelay(delay);
    }

    public static void setDuplexOff() {
        setduplexoff();
    }

    public static void setDuplexOn() {
        setduplexon();
    }

    public static void LogE(String msg) {
        AppLog.logError("SoundDeviceSLES", msg);
    }
    public static void LogV(String msg) {
        AppLog.logVerbose("SoundDeviceSLES", msg);
    }
    public static void LogI(String msg) {
        AppLog.logInfo("SoundDeviceSLES", msg);
    }
}
