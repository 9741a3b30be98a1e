/*
 * Pairs a sound id with its AudioTrack and a playing flag that the owner sets after play; stop()
 * halts the track only when that flag is set and the track is initialized and playing.
 */
package app.audio;

import android.media.AudioTrack;

/**
 * Used in class SoundPoolManager
 *
 */
public final class PlayTrack
{
    public final int soundId;
    public final AudioTrack track;
    public boolean playing;

    public PlayTrack(int id, AudioTrack track)
    {
        this.soundId = id;
        this.track = track;
        this.playing = false;
    }

    public final void stop()
    {
        if (playing)
        {
            // stop track if still playing
            if (track.getState() == AudioTrack.STATE_INITIALIZED)
            {
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                {
                    track.stop();
                }
            }
        }
        // Cleared in every case, including a track that already finished or never initialized.
        playing = false;
    }
}
