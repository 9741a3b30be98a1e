package host;

import android.media.AudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Host: what the loudspeaker plays of a stream. Robolectric's AudioTrack takes 16-bit sample writes (write(short[]...))
 * without telling anyone; this counts the samples streamed without blocking, as the voice player writes them (tones are
 * written whole, blocking, into static tracks, and are not counted).
 */
@Implements(AudioTrack.class)
public class ShadowPlayedAudioTrack extends ShadowAudioTrack {
    /** The 16-bit samples streamed to any AudioTrack so far. */
    public static final AtomicInteger samplesPlayed = new AtomicInteger();

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        if (!isBlocking) {
            samplesPlayed.addAndGet(sizeInShorts);
        }
        return sizeInShorts;
    }
}
