package com.bridavel.client.audiovideo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Process;

import app.audio.SoundCapture;
import app.ui.AppLog;

/**
 * Voice capture over AudioRecord (in place of the native capture library). It records at
 * SoundDevice.recordRate from inputDevice, converts each frame to the codec rate, mixes in a
 * pending beep and hands the frame to the listener of callback, with callback as sender.
 */
public final class SoundCaptureJNI {
    public static SoundCaptureJNI instance;
    public static int inputDevice;
    public static SoundCapture callback;

    private static final Object beepLock = new Object();
    private static int beepFrequency;
    private static int beepSamplesLeft;
    private static double beepPhase;

    private AudioRecord record;
    private AcousticEchoCanceler echoCanceler;
    private NoiseSuppressor noiseSuppressor;
    private AutomaticGainControl gainControl;
    private Thread reader;
    private volatile boolean running;

    /**
     * Opens the recorder; returns 1 on success and 0 when the device is not open or the recorder
     * cannot be created.
     */
    public int init() {
        if (!SoundDevice.opened) {
            return 0;
        }
        int rate = SoundDevice.recordRate;
        int minimum = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minimum <= 0) {
            return 0;
        }
        int frameBytes = 2 * rate * SoundDevice.frameSize / SoundDevice.sampleRate;
        try {
            record = new AudioRecord(inputDevice, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minimum, frameBytes * 4));
        } catch (Exception e) {
            AppLog.logError("SoundCapture", "AudioRecord: " + e.getMessage());
            return 0;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            record = null;
            return 0;
        }
        if (SoundDevice.audioEffects) {
            int session = record.getAudioSessionId();
            if (AcousticEchoCanceler.isAvailable()) {
                echoCanceler = AcousticEchoCanceler.create(session);
            }
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(session);
            }
            if (AutomaticGainControl.isAvailable()) {
                gainControl = AutomaticGainControl.create(session);
            }
        }
        return 1;
    }

    public void start() {
        if (record == null || running) {
            return;
        }
        record.startRecording();
        running = true;
        reader = new Thread(this::readFrames, "SoundCapture");
        reader.start();
    }

    public void stop() {
        running = false;
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
        }
        Thread thread = reader;
        reader = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void release() {
        stop();
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }
        if (gainControl != null) {
            gainControl.release();
            gainControl = null;
        }
        if (record != null) {
            record.release();
            record = null;
        }
    }

    /**
     * Mixes a beep of the given frequency, 100 ms long, into the next captured frames. id is the
     * tone that asked for it.
     */
    public static void startBeep(int id, int frequency) {
        synchronized (beepLock) {
            beepFrequency = frequency;
            beepSamplesLeft = Math.max(SoundDevice.sampleRate, 8000) / 10;
            beepPhase = 0.0;
        }
    }

    private static void mixBeep(short[] frame, int rate) {
        synchronized (beepLock) {
            if (beepSamplesLeft <= 0 || rate <= 0) {
                return;
            }
            double step = 2.0 * Math.PI * beepFrequency / rate;
            for (int i = 0; i < frame.length && beepSamplesLeft > 0; i++, beepSamplesLeft--) {
                int mixed = frame[i] / 2 + (int) (8000.0 * Math.sin(beepPhase));
                frame[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
                beepPhase += step;
            }
        }
    }

    private void readFrames() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        int codecRate = SoundDevice.sampleRate;
        int recordRate = SoundDevice.recordRate;
        short[] raw = new short[recordRate * SoundDevice.frameSize / codecRate];
        while (running) {
            int filled = 0;
            while (running && filled < raw.length) {
                int n = record.read(raw, filled, raw.length - filled);
                if (n < 0) {
                    AppLog.logError("SoundCapture", "read failed: " + n);
                    running = false;
                    return;
                }
                filled += n;
            }
            if (!running) {
                break;
            }
            short[] frame = recordRate == codecRate ? raw.clone() : SoundManager.Resample(recordRate, raw, codecRate);
            mixBeep(frame, codecRate);
            SoundCapture target = callback;
            if (target != null && target.listener != null) {
                target.listener.onAudioFrame(target, frame, 0L);
            }
        }
    }
}
