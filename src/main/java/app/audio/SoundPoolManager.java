/*
 * Keeps 16-bit sample arrays keyed by sound id and plays them through AudioTrack or by passing
 * scaled copies to SoundManager.writeAudio; AudioRouting.ordinal(streamType) chooses which.
 * loadSound stores samples plus a permanent track in tracks. preloadSample stores samples only,
 * and getTrack builds a track for them on demand, keeping just one such track as lastTrack. Track
 * lookup, AudioTrack playback and stopAll synchronize on lock; the two load methods write the maps
 * without it. The lock and both maps must be set before any call.
 */
package app.audio;

import routing.AudioRouting;
import app.ui.AppLog;
import app.util.StreamUtil;

import device.hardware.DeviceHelper;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;

import com.bridavel.client.audiovideo.SoundCaptureJNI;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.codecs.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * preloads sound resources and plays them locally, either through AudioTrack
 * or through the sound manager's playback.
 *
 */
public final class SoundPoolManager
{
    public static SoundPool pool;
    public static boolean loaded;

    /**
     * getTrack locks it again inside play, which Java monitors allow.
     */
    public Object lock;
    public HashMap samples;
    /**
     * Sound id to the track built once by loadSound; getTrack checks it first, and these tracks
     * are never released here.
     */
    public HashMap tracks;
    public int streamType;
    /**
     * The single on-demand track for an id with no entry in tracks; when another such id is
     * requested it is stopped, released and replaced.
     */
    public PlayTrack lastTrack;
    public AudioManager audioManager;


    /**
     * Scales in place by 2^(-6(1 - gain)): gain 1 leaves samples unchanged, gain 0.5 gives 2^-3 =
     * 0.125, and any gain under 0.01 silences them.
     */
    public static void applyGain(short[] samples, float gain) {
        float realGain = (float) Math.pow(2.0, (1.0f - gain) * -6.0f);
        if (gain < 0.01f) {
            realGain = 0.0f;
        }
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (realGain * samples[i]);
        }
    }


    /**
     * The id must already have samples from preloadSample or loadSound, otherwise reading
     * data.length fails.
     */
    public final PlayTrack getTrack(int soundId)
    {
        synchronized (lock)
        {
            PlayTrack track = (PlayTrack) tracks.get(soundId);

            if (track == null)
            {
                if (lastTrack != null)
                {
                    if (lastTrack.soundId == soundId)
                    {
                        // use existing track
                        track = lastTrack;
                    }
                    else
                    {
                        // free up last used track
                        lastTrack.stop();
                        // Released before a new track is made, so at most one on-demand AudioTrack
                        // is held at a time.
                        lastTrack.track.release();
                    }
                }

                if (track == null)
                {
                    // need new track
                    short[] data = (short[]) samples.get(soundId);
                    // The buffer size is in bytes, two per 16-bit sample, and static mode takes
                    // the whole sound written once before playing.
                    AudioTrack audioTrack = new AudioTrack(5, Codec.sampleRate, 2, 2, data.length*2, AudioTrack.MODE_STATIC);
                    audioTrack.write(data, 0, data.length);
                    track = new PlayTrack(soundId, audioTrack);
                    lastTrack = track;
                }
            }

            return track;
        }
    }

    /**
     * Same read, resample and gain steps as preloadSample, but also builds a permanent track in
     * tracks, so getTrack never touches lastTrack for this id.
     */
    public final void loadSound(int id, float gain, int resourceId)
    {
        SoundCapture capture = SoundManager.audioSession;
        InputStream is = DeviceHelper.applicationContext.getResources().openRawResource(resourceId);

        short[] data = null;
        try
        {
            // read samples from resource
            data = StreamUtil.readSamples(is);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // Resource samples are taken as 24000 Hz and resampled only when the codec runs at another
        // rate, so lengths and loop points are in codec-rate samples.
        if (Codec.sampleRate != 24000)
        {
            // resample
            data = SoundManager.Resample(24000, data, Codec.sampleRate);
        }

        // Gain is applied once at load time, so every later play of this id uses the scaled
        // samples.
        applyGain(data, gain);
        samples.put(id, data);
        AudioTrack audioTrack = new AudioTrack(5, Codec.sampleRate, 2, 2, data.length*2, AudioTrack.MODE_STATIC);
        audioTrack.write(data, 0, data.length);
        PlayTrack track = new PlayTrack(id, audioTrack);
        tracks.put(id, track);
    }

    /**
     * Stores processed samples without an AudioTrack; getTrack creates one lazily on the first
     * play.
     */
    public final void preloadSample(int id, float gain, int resourceId)
    {
        short[] data = null;

        InputStream is = DeviceHelper.applicationContext.getResources().openRawResource(resourceId);

        try
        {
            // read samples from resource
            data = StreamUtil.readSamples(is);

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        if (Codec.sampleRate != 24000)
        {
            // resample
            data = SoundManager.Resample(24000, data, Codec.sampleRate);
        }

        applyGain(data, gain);
        samples.put(id, data);
    }

    public final void play(int id, boolean loop)
    {
        try
        {
            switch (id)
            {
                // Ids 10 to 15 also start a native beep before the normal playback below: 10 and
                // 11 at 480, 12 to 15 at 360.
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    int freq = 480;
                    if (id >= 12)
                    {
                        freq = 360;
                    }
                    SoundCaptureJNI.startBeep(id, freq);
                    break;
            }

            // Ordinal 0 plays through AudioTrack, 1 through SoundManager.writeAudio, and any other
            // value plays nothing.
            int val = AudioRouting.ordinal(streamType);

            switch (val) {
                case 0:
                    synchronized (lock) {
                        PlayTrack track = getTrack(id);
                        // Stopping and then reloading static data puts the playback head back at
                        // zero, so playing an id again restarts it from the beginning.
                        track.stop();
                        // The loop end is the sample count, so a loop covers the whole sound.
                        int len = ((short[]) samples.get(id)).length;
                        // -1 loops indefinitely until stop(); 0 ends the looping of an earlier
                        // looping play.
                        track.track.setLoopPoints(0, len, loop ? -1 : 0);
                        track.track.reloadStaticData();
                        track.track.play();
                        track.playing = true;
                    }
                    return;
                // Samples are scaled to the notification stream volume and passed to
                // SoundManager.writeAudio; an id with no samples is skipped.
                case 1:
                    short[] dataCopy;
                    short[] data = (short[]) samples.get(id);
                    if (data != null) {
                        // The AudioManager is fetched once from the main activity and cached;
                        // while there is no activity it stays null and the gain stays 1.
                        if (audioManager == null) {
                            Context mainActivity = DeviceHelper.mainActivity;
                            if (mainActivity != null)
                                audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
                            else
                                audioManager = null;

                        }
                        float gain = 1.0f;
                        if (audioManager != null) {
                            int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                            // Above half the maximum volume the gain doubles every three steps, up
                            // to 4; below half it halves every step, down to 2^-8. With a maximum
                            // of 15, volume 15 gives f 7.5, levels 2 and gain 4, while volume 7
                            // gives f -0.5 and gain about 0.71.
                            float f = (volume * 1.0f) - (maxVolume * 1.0f / 2.0f);
                            float levels = 0.0f;
                            if (f >= 0.0f) {
                                levels = Math.min(f / 3.0f, 2.0f);
                            } else {
                                levels = Math.max(f, -8.0f);
                            }
                            gain = (float) Math.pow(2.0, levels);
                        }

                        // The scaling is done on a copy, so the stored samples keep their
                        // load-time level for the next play.
                        dataCopy = new short[data.length];
                        System.arraycopy(data, 0, dataCopy, 0, data.length);

                        for (int s = 0; s < data.length; s++) {
                            // Each scaled value is clamped to the short range, so loud settings
                            // clip instead of wrapping around.
                            dataCopy[s] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, dataCopy[s] * gain));

                        }

                        SoundManager.writeAudio(id, dataCopy);

                    }
                    return;
            }


        }
        catch (Exception e)
        {
            // Exceptions from either path end here and are only logged.
            AppLog.logError("SoundPoolManager", "error playing sound");
        }
    }


    /**
     * Stops every permanent track and lastTrack but leaves them allocated for reuse; it does
     * nothing on the writeAudio path, and any exception is ignored.
     */
    public final void stopAll()
    {
        try
        {
            int strmType = AudioRouting.ordinal(streamType);
            if (strmType == 0)
            {
                synchronized (lock)
                {
                    Iterator iter = tracks.values().iterator();
                    while (iter.hasNext())
                    {
                        PlayTrack track = (PlayTrack) iter.next();
                        track.stop();
                    }
                    if (lastTrack != null)
                    {
                        lastTrack.stop();
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

}
