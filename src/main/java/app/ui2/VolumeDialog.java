/*
 * Modal volume dialog for the voice stream chosen by SoundPlayer.streamType and the notification
 * stream. show() inflates the layout, sizes each seek bar to its stream's maximum, fills the
 * views, attaches VolumeSeekListener and starts a repeating 2-second timer task. Volume keys
 * pressed while it is open change the voice stream directly and refresh the views. dismiss()
 * cancels the timer. audioManager is not assigned here, so the creator must set it before show().
 */
package app.ui2;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.client.audiovideo.SoundPlayer;
import com.bridavel.thirdparty.ZTE;

import device.hardware.DeviceHelper;

import app.ui.DispatchTask;

import java.util.Timer;

public final class VolumeDialog extends ProgressDialog {

    public SeekBar voiceSeekBar;
    public SeekBar systemSeekBar;
    public ImageView voiceIcon;
    public ImageView systemIcon;

    public AudioManager audioManager;
    /**
     * Cleared after every key or seek-bar volume change.
     */
    public boolean dirty;

    /**
     * Null whenever the dialog is not showing, so each show() creates at most one timer.
     */
    public Timer refreshTimer;

    public VolumeDialog(Context context) {
        super(context);
    }

    /**
     * Calls AudioManager.isStreamMute through reflection. Any failure, such as the method being
     * absent on the running platform, yields false, so the icon then shows as unmuted.
     */
    public final Boolean isStreamMuted(int params) {
        Boolean ret = Boolean.FALSE;
        try{
            ret = (Boolean)AudioManager.class.getMethod("isStreamMute", Integer.TYPE).invoke(audioManager,params);
        }
        catch(Exception ex){
            ret = false;
        }
        return ret;
    }

    /**
     * Reads both stream volumes into the seek bars and picks each icon from the stream's mute
     * state rather than from its volume level.
     */
    public final void updateVolumeViews(){
        int streamType = SoundPlayer.streamType;
        AudioManager manager = audioManager;
        ProgressBar volume = voiceSeekBar;
        int streamVolume = manager.getStreamVolume(streamType);
        volume.setProgress(streamVolume);
        int s = isStreamMuted(streamType).booleanValue() ? R.drawable.ic_mic_off : R.drawable.ic_mic;
        voiceIcon.setImageResource(s);
        streamType = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        systemSeekBar.setProgress(streamType);
        s = isStreamMuted(AudioManager.STREAM_NOTIFICATION).booleanValue()? R.drawable.ic_volume_off : R.drawable.ic_volume;
        systemIcon.setImageResource(s);
        // On one specific device name, a click sound plays on the music stream, and its player is
        // released when the sound completes.
        if (BridaVelSystem.getDeviceName().contains("LS_R60S")){
            MediaPlayer mediaPlayer = MediaPlayer.create(DeviceHelper.broadcastContext, R.raw.click);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) { mp.release(); }
            });
            mediaPlayer.start();
        }
    }

    @Override
    public final void dismiss(){
        // Clears a static knob flag so the next knob press is not treated as still held.
        ZTE.e360KnobPressed = false;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        // Exceptions from the base dismiss are swallowed, for example when the window is already
        // gone.
        try { super.dismiss(); } catch (Exception e){}
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event){
        // Only key-down events are handled; key-up events and all other keys fall through to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int streamType = SoundPlayer.streamType;
            AudioManager manager = audioManager;
            int progress = manager.getStreamVolume(streamType);
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    manager = audioManager;
                    // Raises one step, unmutes, then sets the level explicitly to one above the
                    // value read before: 5 becomes 6.
                    manager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, 0);
                    progress += 1;
                    audioManager.setStreamMute(streamType, false);
                    manager = audioManager;
                    manager.setStreamVolume(streamType, progress, 0);
                    updateVolumeViews();
                    dirty = false;
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    manager = audioManager;
                    manager.setStreamVolume(streamType, progress - 1, 0);
                    updateVolumeViews();
                    dirty = false;
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void show(){
        super.show();
        setContentView(R.layout.volume_dialog);
        // A timer is created only when none exists; its task first runs after 2000 ms and then
        // every 2000 ms until dismiss().
        if (refreshTimer == null){
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new DispatchTask(this, 11),2000L,2000L);
        }
        voiceSeekBar = findViewById(R.id.seek_voice);
        systemSeekBar = findViewById(R.id.seek_system);
        voiceIcon = (ImageView)findViewById(R.id.voice_icon);
        systemIcon = (ImageView)findViewById(R.id.system_icon);
        int streamType = SoundPlayer.streamType;
        AudioManager am = audioManager;
        int voiceMax = am.getStreamMaxVolume(streamType);
        int systemMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        voiceSeekBar.setMax(voiceMax);
        systemSeekBar.setMax(systemMax);
        updateVolumeViews();
        VolumeSeekListener listener = new VolumeSeekListener(this);
        voiceSeekBar.setOnSeekBarChangeListener(listener);
        systemSeekBar.setOnSeekBarChangeListener(listener);
    }

    public static final int defaultValue;

    static {
        defaultValue = 0;
    }
}
