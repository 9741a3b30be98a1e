package com.bridavel.client.audiovideo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.ui.DispatchTask;

import com.bridavel.codecs.Codec;

import java.util.ArrayDeque;
import java.util.Timer;

/**
 * Voice playback over a streaming AudioTrack. Samples from play() wait in a queue; while started,
 * a timer tick every frame period writes the next frame's worth. While a phone call is in
 * progress, the samples are dropped instead of written.
 */
public class SoundPlayer {
    public static int streamType = AudioManager.STREAM_MUSIC;
    public static Boolean callInProgress = Boolean.FALSE;

    public final Object lock = new Object();
    public final SoundManager manager;
    public final int frameMillis;

    private final ArrayDeque<short[]> frames = new ArrayDeque<>();
    private int queued;
    private int headOffset;
    private AudioTrack track;
    private int trackStream = -1;
    private int trackRate;
    private Timer timer;

    public SoundPlayer(SoundManager manager, int frameMillis) {
        this.manager = manager;
        this.frameMillis = frameMillis;
    }

    /**
     * Queues samples: a received frame, or a whole local sound. Urgent samples skip the queue by
     * clearing it first. At most SoundDevice.bufferFrames frames beyond one are kept, or the new
     * samples alone when they are longer; older samples are dropped. timestamp is the RTP time of
     * a received frame (0 for local sound, which starts the player).
     */
    public void play(short[] samples, boolean urgent, long timestamp) {
        synchronized (lock) {
            if (urgent) {
                frames.clear();
                queued = 0;
                headOffset = 0;
            }
            frames.addLast(samples);
            queued += samples.length;
            int limit = Math.max((Math.max(SoundDevice.bufferFrames, 1) + 1) * frameLength(), samples.length);
            while (queued > limit) {
                queued -= frames.removeFirst().length - headOffset;
                headOffset = 0;
            }
        }
        // A local sound (a tone on the voice path) is heard at once, also outside a talk.
        if (timestamp == 0L && timer == null) {
            start();
        }
    }

    private int frameLength() {
        return Math.max(Codec.sampleRate * frameMillis / 1000, 1);
    }

    public void start() {
        synchronized (lock) {
            int stream = SoundDevice.playerStream;
            int rate = Codec.sampleRate;
            if (track == null || trackStream != stream || trackRate != rate) {
                releaseTrack();
                int minimum = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                int frameBytes = 2 * rate * frameMillis / 1000;
                track = new AudioTrack(stream, rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minimum, frameBytes * 4), AudioTrack.MODE_STREAM);
                trackStream = stream;
                trackRate = rate;
            }
            if (track.getState() == AudioTrack.STATE_INITIALIZED && track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                track.play();
            }
            if (timer == null) {
                timer = new Timer("SoundPlayer-Timer");
                timer.scheduleAtFixedRate(new DispatchTask(this, 7), 0L, Math.max(frameMillis, 1));
            }
        }
    }

    public void pause() {
        synchronized (lock) {
            stopTimer();
            if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                track.pause();
            }
        }
    }

    public void flush() {
        synchronized (lock) {
            frames.clear();
            queued = 0;
            headOffset = 0;
            if (track != null) {
                track.flush();
            }
        }
    }

    public void release() {
        synchronized (lock) {
            stopTimer();
            frames.clear();
            queued = 0;
            headOffset = 0;
            releaseTrack();
        }
    }

    /**
     * Writes the next frame period of queued samples without blocking.
     */
    public static void tick(SoundPlayer player) {
        synchronized (player.lock) {
            AudioTrack track = player.track;
            if (track == null || player.queued == 0) {
                return;
            }
            short[] frame = new short[Math.min(player.frameLength(), player.queued)];
            int filled = 0;
            while (filled < frame.length) {
                short[] head = player.frames.peekFirst();
                int take = Math.min(head.length - player.headOffset, frame.length - filled);
                System.arraycopy(head, player.headOffset, frame, filled, take);
                filled += take;
                player.headOffset += take;
                if (player.headOffset == head.length) {
                    player.frames.removeFirst();
                    player.headOffset = 0;
                }
            }
            player.queued -= filled;
            if (!Boolean.TRUE.equals(callInProgress)) {
                track.write(frame, 0, frame.length, AudioTrack.WRITE_NON_BLOCKING);
            }
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void releaseTrack() {
        if (track != null) {
            if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                track.stop();
            }
            track.release();
            track = null;
        }
    }
}
