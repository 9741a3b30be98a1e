/*
 * Plays notification sound 7 whenever the music stream volume changes. The observer is registered
 * on all system settings, so onChange also fires for unrelated settings. Comparing against
 * lastVolume, first read in the constructor, limits the sound to real volume changes.
 */
package app.statusview;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import com.bridavel.client.audiovideo.SoundManager;

public final class VolumeObserver extends ContentObserver {
    public final AudioManager audioManager;
    public final ScanStatusDisplay display;
    public final int streamType;
    public int lastVolume;

    public VolumeObserver(Handler handler, AudioManager audioManager, ScanStatusDisplay display) {
        super(handler);
        this.audioManager = audioManager;
        // 3 is AudioManager.STREAM_MUSIC, the same stream the constructor reads.
        streamType = 3;
        this.display = display;
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (audioManager != null && display != null) {
            audioManager.getStreamMaxVolume(streamType);
            int streamVolume = audioManager.getStreamVolume(streamType);
            if (streamVolume != lastVolume) {
                lastVolume = streamVolume;
                SoundManager.playNotification(7);
            }
        }
    }
}
