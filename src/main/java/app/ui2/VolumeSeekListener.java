/*
 * Applies seek-bar moves in VolumeDialog to the audio streams. The system bar sets the
 * notification volume and the voice bar sets the SoundPlayer.streamType volume; each swaps its
 * icon between off at progress 0 and on. fromUser is not checked, so programmatic setProgress
 * calls take this path too. Every change ends with updateVolumeViews() and dirty cleared.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.client.audiovideo.SoundPlayer;

import device.hardware.DeviceHelper;

public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final VolumeDialog owner;

    public VolumeSeekListener(VolumeDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar param1) {}

    @Override
    public final void onStopTrackingTouch(SeekBar param1) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        VolumeDialog dlg = owner;
        switch(seekBar.getId()){
            case R.id.seek_system: {
                int icon;
                if (progress == 0){
                    icon = R.drawable.ic_volume_off;
                }
                else{
                    icon = R.drawable.ic_volume;
                }
                dlg.systemIcon.setImageResource(icon);
                // The bar's own getProgress() is used, which is the same value as progress for
                // this bar.
                dlg.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, dlg.systemSeekBar.getProgress(), 0);
                break;
            }
            case R.id.seek_voice: {
                int voiceIcon = R.drawable.ic_mic_off;
                if (progress != 0){
                    voiceIcon = R.drawable.ic_mic;
                }
                ImageView voiceIconView = dlg.voiceIcon;
                voiceIconView.setImageResource(voiceIcon);
                int streamType = SoundPlayer.streamType;
                AudioManager audioManager = dlg.audioManager;
                // A zero stream is raised one step first, and then set to the bar's value, so the
                // final level is the bar's value.
                if (audioManager.getStreamVolume(streamType) == 0){
                    dlg.audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, 0);
                }
                audioManager = dlg.audioManager;
                ProgressBar pb = dlg.voiceSeekBar;
                audioManager.setStreamVolume(streamType, pb.getProgress(), 0);
                // On one device family, the voice level is also saved under "VoiceVolume" in the
                // default shared preferences with a synchronous commit.
                if (DeviceHelper.isTe390Device()){
                    SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(DeviceHelper.broadcastContext).edit();
                    editor.putInt("VoiceVolume", dlg.voiceSeekBar.getProgress());
                    editor.commit();
                }
                String s = BridaVelSystem.getDeviceName();
                // For one device name or chipset family, the sound manager's play state is
                // re-applied after the volume change.
                if (s.contains("TE590") || DeviceHelper.isBoxchipDevice()){
                    SoundManager.reapplyPlayState();
                }
                break;
            }
            default: {
                break;
            }
        }
        // Resyncs both bars and icons from the actual stream state, which can differ from the bar
        // after the raise-and-set step.
        dlg.updateVolumeViews();
        dlg.dirty = false;
    }
}
