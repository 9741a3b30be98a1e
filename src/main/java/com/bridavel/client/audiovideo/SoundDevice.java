package com.bridavel.client.audiovideo;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import app.ui.AppLog;

import device.hardware.DeviceHelper;

/**
 * The process-wide audio device settings shared by capture (SoundCaptureJNI) and playback
 * (SoundPlayer): record source and rate, codec rate and frame size, player stream, effects and
 * speaker routing. Constructing a device opens it with new parameters; close() shuts it.
 */
public class SoundDevice {
    public static AudioManager audioManager;
    public static int inputDevice = MediaRecorder.AudioSource.MIC;
    public static int recordRate;
    public static int sampleRate;
    public static int frameSize;
    public static int bufferFrames;
    public static int playerStream = AudioManager.STREAM_MUSIC;
    public static boolean audioEffects;
    public static boolean routingEnabled;
    public static boolean serverLog;
    public static boolean opened;

    /**
     * inputMode is the record source (0 default, 1 microphone); recordRate the capture rate, or
     * -1 when no rate qualified; sampleRate and frameSize the codec's; bufferFrames how many frames
     * the player keeps queued; playerStream the output stream type.
     */
    public SoundDevice(int inputMode, int recordRate, int sampleRate, int frameSize, int bufferFrames, int playerStream) throws Exception {
        if (recordRate <= 0 || sampleRate <= 0 || frameSize <= 0) {
            throw new Exception("Unsupported audio parameters: " + recordRate + ", " + frameSize);
        }
        inputDevice = inputMode;
        SoundDevice.recordRate = recordRate;
        SoundDevice.sampleRate = sampleRate;
        SoundDevice.frameSize = frameSize;
        SoundDevice.bufferFrames = bufferFrames;
        SoundDevice.playerStream = playerStream;
        opened = true;
        if (serverLog) {
            AppLog.logInfo("SoundDevice", String.format("opened: record %d Hz, codec %d Hz, frame %d", recordRate, sampleRate, frameSize));
        }
    }

    /**
     * Back to the defaults: microphone input, music stream, no routing; the audio service is taken
     * from the application context.
     */
    public static void initialize() {
        inputDevice = MediaRecorder.AudioSource.MIC;
        playerStream = AudioManager.STREAM_MUSIC;
        routingEnabled = false;
        Context context = DeviceHelper.applicationContext;
        if (audioManager == null && context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public static void setAudioEffects(boolean enabled) {
        audioEffects = enabled;
    }

    public static void setAudioSource(int source) {
        inputDevice = source;
    }

    public static void setplayerstream(int stream) {
        playerStream = stream;
    }

    public static void setSampleRate(int rate) {
        if (rate > 0) {
            sampleRate = rate;
        }
    }

    public static void SetServerLog(boolean on) {
        serverLog = on;
    }

    /**
     * Routing on for the own talk or a call; the speaker stays as SoundManager chose it (off with a headset).
     */
    public static void enableRouting() {
        routingEnabled = true;
    }

    /**
     * Gives the speaker back to the choice SoundManager made.
     */
    public static void disableRouting() {
        routingEnabled = false;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(SoundManager.speakerphoneOn);
        }
    }

    public static void close() {
        opened = false;
        if (serverLog) {
            AppLog.logInfo("SoundDevice", "closed");
        }
    }
}
