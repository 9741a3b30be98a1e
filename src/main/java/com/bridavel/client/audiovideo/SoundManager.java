/*
 * Coordinates the app's audio on Android. It chooses the system audio mode and speakerphone state
 * from wired and Bluetooth headset status, and turns Bluetooth SCO on and off. It builds and tears
 * down the capture session, player and SoundDevice for the current codec, and plays tones or
 * vibrations for numbered notification events from a tone bank. State lives in static fields
 * shared by every method and guarded mainly by audioLock, with vibrateLock for tones and vibration
 * and refreshLock for the refresh timer. Headset broadcasts reach OnEvent through the receiver
 * registered in init, while pollBluetoothHeadset and Timer tasks re-check the Bluetooth state over
 * time.
 */
package com.bridavel.client.audiovideo;

import app.ui.HeadsetReceiver;
import app.ui.NotificationHelper;
import app.ui.AppLog;
import app.ui.TaskRunner;

import device.hardware.DeviceHelper;
import device.hardware.BleUtils;

import app.welsafen.DtmfTone;
import app.welsafen.ClientSession;

import app.audio.HeadsetServiceListener;
import app.audio.SoundPoolManager;
import app.audio.SoundCapture;
import app.audio.PlayTrack;

import app.codec.ProtocolCodes;

import app.events.EventListener;
import app.events.HeadsetEvent;

import app.settings.AppSettings;

import app.config.ConfigHolder;

import routing.AudioRouting;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.Toast;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;
import com.bridavel.codecs.Codec;

import java.util.Collection;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;

/**
 * Implements EventListener so that the shared instance, which the static block registers with
 * HeadsetReceiver's dispatcher, receives headset events in OnEvent.
 */
public class SoundManager implements EventListener {

    /**
     * Despite its name, holds the Codec.frameMillis value used at the last rebuild in
     * setupAudioCapture; a different value forces the audio objects to be recreated.
     */
    public static             int                                      lastCodecChannels;
    /**
     * Record rate chosen at the last rebuild, which can be -1 when no candidate rate passed the
     * buffer-size check.
     */
    public static             int                                      lastRecordRate;
    /**
     * Output sample rate read from the AudioManager property; while it is 0, setupAudioCapture
     * uses Codec.sampleRate as the lowest acceptable record rate instead.
     */
    public static             int                                      hardwareSampleRate;
    /**
     * While this is non-null, playNotification does nothing and setPlaying(false) returns before
     * pausing the player.
     */
    public static             DtmfTone                                 pendingTone;
    public static             SoundCapture                             audioSession;
    public static             SoundPlayer                              player;
    public static             AudioManager                             audioManager;
    public static             SoundDevice                              soundDevice;
    public static             BluetoothAdapter                         bluetoothAdapter;
    /**
     * Set from wired headset events in OnEvent; updateSpeakerphone turns the speaker off outside
     * calls while this is true.
     */
    public static             boolean                                  wireHeadsetPlugged;
    /**
     * True while pollBluetoothHeadset finds a connected headset device; it selects
     * MODE_IN_COMMUNICATION and stream type 2 for new tone banks.
     */
    public static             boolean                                  bluetoothScoConnected;
    /**
     * Whether AudioManager reported SCO on at the last poll, so capture and tone stream changes
     * happen only when that state flips.
     */
    public static             boolean                                  scoActive;
    /**
     * Last value passed to setSpeakerphoneOn, compared against so repeated calls are skipped
     * unless forced.
     */
    public static             boolean                                  speakerphoneOn;
    /**
     * Last value given to setPlaying; reapplyPlayState replays it, and stopRecordingIfIdle keeps
     * recording on while it is true.
     */
    public static             boolean                                  playbackRequested;
    public static             boolean                                  recordingRequested;
    public static             boolean                                  loudspeakerForced;
    public static             BluetoothHeadset                         bluetoothHeadset;
    public static             ComponentName                            mediaButtonReceiver;
    public static             int                                      lastCodecRate;
    /**
     * setupAudioCapture replaces this with the player's own lock, so blocks entered after a player
     * exists synchronize on that object instead.
     */
    public static             Object                                   audioLock                 =new Object            ();
    public static final       Object                                   vibrateLock               =new Object            ();
    public static             Timer                                    refreshTimer;
    public static final       Object                                   refreshLock;
    /**
     * Replaced each time setPlaying defers a stop, because a cancelled Timer accepts no further
     * tasks.
     */
    public static             Timer                                    delayedStopTimer;
    public static             Vibrator                                 vibrator;
    /**
     * Starts at -2, which matches neither mode updateAudioMode picks, so its first call always
     * reaches setMode.
     */
    public static             int                                      lastAudioMode;
    public static             boolean                                  inCommunication;
    public static             boolean                                  speakerInCall;
    /**
     * Time of the last writeAudio; setPlaying defers stop requests until 500 ms after it. The
     * initial value lies far in the past, so an early stop is not deferred.
     */
    public static             long                                     lastPlayTime;
    /**
     * Track that setBluetoothSco(true) creates and starts on the voice-call stream.
     */
    public static             AudioTrack                               scoTrack;
    /**
     * Set in init for one device model; pollBluetoothHeadset then ignores the SCO-on report unless
     * SCO was requested here.
     */
    public static             boolean                                  noScoDevice;
    /**
     * True between setBluetoothSco(true) and setBluetoothSco(false); while set, updateSpeakerphone
     * leaves the speaker untouched.
     */
    public static             boolean                                  scoRequested;
    public static final       SoundManager                             instance;
    public static final       IntentFilter                             headsetFilter;
    public static final       HeadsetReceiver                          headsetReceiver;

    public                    Context                                  context;

    /**
     * Replaced as a whole by initSoundEffects; playNotification, isTonePlaying, stopSounds and
     * stopTone read it without a null check.
     */
    public                    SoundPoolManager                         toneBank;

    /**
     * Receives the Bluetooth headset profile proxy that init requests from the adapter.
     */
    public final              HeadsetServiceListener                   profileListener           =new HeadsetServiceListener();

    static
    {
        new Timer();
        refreshTimer          =new Timer();
        refreshLock           =new Object();
        delayedStopTimer      =new Timer();
        vibrator              =null;
        // -2 keeps the first updateAudioMode call from being skipped as a repeat of the current
        // mode.
        lastAudioMode         =-2;
        inCommunication       =false;
        speakerInCall         =false;
        // About 1000 seconds before the epoch, so timeNow - lastPlayTime is far above 500 ms until
        // audio is first written.
        lastPlayTime          =-1000000L;
        scoTrack              =null;
        noScoDevice           =false;
        scoRequested          =false;
        // The shared instance used by init, setupAudioCapture, the tone methods and as the capture
        // session's manager.
        instance              =new SoundManager();
        headsetFilter         =new IntentFilter();

        // The receiver listens for wired plug, Bluetooth headset connection, vendor headset event
        // and SCO audio state broadcasts.
        ProtocolCodes.addActions(headsetFilter, "android.intent.action.HEADSET_PLUG",
                "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED",
                "android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT",
                "android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
        // An intent matches only if every category it carries is on the filter, so these
        // categories let vendor headset events carrying either company id through.
        headsetFilter.addCategory("android.bluetooth.headset.intent.category.companyid.720");
        headsetFilter.addCategory("android.bluetooth.headset.intent.category.companyid.85");

        headsetReceiver       =HeadsetReceiver.instance=new HeadsetReceiver();
        // Registering here, before init runs, means OnEvent can receive headset events as soon as
        // the receiver gets broadcasts.
        HeadsetReceiver.eventDispatcher.addListener(instance);
    }

    /**
     * Keeps the Context for later error toasts, applies device-specific flags, and fetches
     * AudioManager before anything that needs it. It then forces mode and speakerphone to match
     * the cached fields, resets SCO, prepares SoundDevice, requests the headset proxy and starts
     * periodic polling.
     */
    public void init(Context context)
    {
        this.context = context;

        if (DeviceHelper.isStRoipDevice())
        {
            AppSettings.audioEffects=false;
        }

        if (BridaVelSystem.getDeviceName().contains("PNC460"))
        {
            noScoDevice=true;
        }

        // Must precede updateAudioMode, which returns early on a null manager, and
        // updateSpeakerphone, which calls into it directly.
        audioManager      =(AudioManager       )context.getSystemService(Context.AUDIO_SERVICE);

        // Plug, Bluetooth headset and vendor headset events; the vendor ones come from the Bluetooth process.
        NotificationHelper.registerExportedReceiver(context, headsetReceiver, headsetFilter);

        // force=true writes mode and speakerphone to the system even when the cached fields
        // already match, so both start in sync.
        updateAudioMode(true);
        updateSpeakerphone(true);

        // Clears any SCO state left on and sets scoRequested to false, so updateSpeakerphone is
        // not blocked.
        setBluetoothSco(false);

        SoundDevice.initialize();

        SoundDevice.setAudioEffects(AppSettings.audioEffects);

        // The adapter is null on hardware without Bluetooth; then no headset proxy is requested
        // and the proxy stays absent.
        bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter!=null)
        {
            // The proxy arrives asynchronously through profileListener's callbacks, not as a
            // return value.
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
        }

        // A separate Timer runs TaskRunner(6) first after 3 seconds and then every 5 seconds for
        // the life of the process.
        Timer bluetoothTimer=new Timer();
        bluetoothTimer.schedule(new TaskRunner(6),3000L,5000L);
    }

    /**
     * Enabling routes audio to Bluetooth SCO and keeps an 8 kHz voice-call AudioTrack playing.
     * Disabling turns SCO off and clears scoRequested. The else branch always runs when enabled is
     * true.
     */
    public static void setBluetoothSco(boolean enabled)
    {
        if (!enabled)
        {
            audioManager.setBluetoothScoOn    (false);
            audioManager.stopBluetoothSco(      );
            scoRequested=false;
        }
        else if (enabled)
        {
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
            scoRequested=true;

            try
            {
                // The previous track is stopped and released before a new one is made, so at most
                // one is held.
                if (scoTrack!=null)
                {
                    scoTrack.stop();
                    scoTrack.release();
                    scoTrack =null;
                }

                // Mono 16-bit PCM at 8000 Hz with an 8192-byte buffer. Any failure here is
                // swallowed; SCO stays requested even if the track could not start.
                scoTrack=new AudioTrack(AudioManager.STREAM_VOICE_CALL,8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,8192,AudioTrack.MODE_STREAM);
                scoTrack.play();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Debounces refreshes: each call cancels the pending TaskRunner(7) and schedules a new one in
     * 100 ms. For example, three calls 30 ms apart lead to a single run 100 ms after the last
     * call.
     */
    public static void scheduleAudioRefresh()
    {
        synchronized (refreshLock)
        {
            refreshTimer.cancel();
            refreshTimer=new Timer();
            refreshTimer.schedule(new TaskRunner(7), 100L);
        }
    }

    /**
     * Sends received samples to the player and marks recording as requested, which can change the
     * audio mode. Samples are dropped while no player exists.
     */
    public static void writeAudio(int source, short[] samples)
    {
        if (player == null)
        {
            return;
        }

        synchronized (audioLock)
        {
            if (!recordingRequested)
            {
                // setRecording only updates the audio mode when the flag actually changes, so
                // later calls cost only the check.
                setRecording(true);
            }

            SoundPlayer current = player;
            String.valueOf(source);
            current.play(samples, false, 0L);
            // The timestamp starts the 500 ms window during which setPlaying defers stop requests.
            lastPlayTime = System.currentTimeMillis();
        }
    }

    /**
     * Maps a numbered event to a vibration or a tone from toneBank, under vibrateLock so it does
     * not interleave with stopSounds. Nothing happens while pendingTone is set, and any exception
     * is logged rather than thrown.
     */
    public static void playNotification(int event)
    {
        if (pendingTone != null)
        {
            return;
        }

        synchronized (vibrateLock)
        {
            try
            {
                Context appContext = DeviceHelper.applicationContext;
                // Vibrator patterns alternate off and on durations starting with a delay: here 0
                // ms wait, 800 ms on, 200 ms off, 1200 ms on, and so on.
                long[] pattern = {0L, 800L, 200L, 1200L, 300L, 2000L, 400L, 4000L};

                // Fetched on demand so that tones work even if init has not run yet.
                if (audioManager == null)
                {
                    audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                }

                if (vibrator == null)
                {
                    vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                }

                // in vibrate-only mode the events get a short pulse or the long pattern instead of a tone
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                {
                    switch (event)
                    {
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            // Repeat index -1 plays the pulse once. Events not listed, including
                            // 12 and unknown numbers, use the long pattern repeated from index 0
                            // until it is cancelled, for example by stopSounds.
                            vibrator.vibrate(new long[]{0L, 300L}, -1);
                            return;
                        default:
                            vibrator.vibrate(pattern, 0);
                            return;
                    }
                }

                // A repeated event 6 is skipped while sound 70 is still playing, since
                // isTonePlaying checks exactly that sound.
                if (event != 6 || !isTonePlaying())
                {
                    // Stops any previous tone and vibration first, so the new sound is the only
                    // one running.
                    stopSounds();
                    boolean active = DeviceHelper.active;
                    int defaultTone = 10;

                    switch (event)
                    {
                        case 4:
                            if (AppSettings.toneVariantEnabled && AppSettings.toneVariantActive)
                            {
                                // Each of these pairs picks an alternate sound id on the S300
                                // family check, for example 15 instead of 14 here.
                                instance.toneBank.play(DeviceHelper.isS300FamilyDevice() ? 15 : 14, false);
                                return;
                            }
                            instance.toneBank.play(DeviceHelper.isS300FamilyDevice() ? 11 : defaultTone, false);
                            return;
                        case 5:
                            // Events 5 and 10 stay silent while more than one call is active. A
                            // missing BridaVelSystem or call list counts as zero calls.
                            if ((BridaVelSystem.instance != null && BridaVelSystem.instance.activeCalls != null
                                    ? BridaVelSystem.instance.activeCalls.size() : 0) > 1)
                            {
                                return;
                            }
                            if (AppSettings.vibrateOnCall)
                            {
                                vibrator.vibrate(new long[]{0L, 300L}, -1);
                            }
                            if (!AppSettings.callToneEnabled)
                            {
                                return;
                            }
                            instance.toneBank.play(DeviceHelper.isS300FamilyDevice() ? 21 : 20, false);
                            return;
                        case 6:
                            instance.toneBank.play(70, true);
                            return;
                        case 7:
                            if (!AppSettings.connectTone)
                            {
                                return;
                            }
                            instance.toneBank.play(80, false);
                            return;
                        case 8:
                            if (!AppSettings.disconnectTone)
                            {
                                return;
                            }
                            instance.toneBank.play(90, false);
                            return;
                        case 9:
                            if (!AppSettings.messageToneEnabled)
                            {
                                return;
                            }
                            instance.toneBank.play(DeviceHelper.isS300FamilyDevice() ? 31 : 30, false);
                            return;
                        case 10:
                            if ((BridaVelSystem.instance != null && BridaVelSystem.instance.activeCalls != null
                                    ? BridaVelSystem.instance.activeCalls.size() : 0) > 1)
                            {
                                return;
                            }
                            if (AppSettings.vibrateOnCall)
                            {
                                vibrator.vibrate(new long[]{0L, 300L}, -1);
                            }
                            if (!AppSettings.callToneEnabled)
                            {
                                return;
                            }
                            instance.toneBank.play(DeviceHelper.isS300FamilyDevice() ? 41 : 40, false);
                            return;
                        case 11:
                            if (AppSettings.vibrateOnCall)
                            {
                                vibrator.vibrate(new long[]{0L, 300L}, -1);
                            }
                            if (!AppSettings.callToneEnabled)
                            {
                                return;
                            }
                            instance.toneBank.play(DeviceHelper.isS300FamilyDevice() ? 51 : 50, false);
                            return;
                        // Event 12 plays sound 100 and, if enabled, vibrates the long pattern once
                        // (repeat -1).
                        case 12:
                            instance.toneBank.play(100, false);
                            if (AppSettings.vibrateOnAlarm)
                            {
                                vibrator.vibrate(pattern, -1);
                            }
                            return;
                        case 13:
                            instance.toneBank.play(110, false);
                            return;
                        case 14:
                            instance.toneBank.play(120, false);
                            return;
                        case 15:
                            if (!AppSettings.alertToneEnabled)
                            {
                                return;
                            }
                            instance.toneBank.play(60, false);
                            return;
                        case 16:
                            if (AppSettings.toneVariantEnabled && AppSettings.toneVariantActive)
                            {
                                instance.toneBank.play(DeviceHelper.isS300FamilyDevice() ? 13 : 12, false);
                                return;
                            }
                            instance.toneBank.play(DeviceHelper.isS300FamilyDevice() ? 11 : defaultTone, false);
                            return;
                        case 17:
                            instance.toneBank.play(140, false);
                            return;
                        case 18:
                            instance.toneBank.play(150, false);
                            return;
                        case 19:
                            if (!AppSettings.notifyToneEnabled)
                            {
                                // break leaves the switch, and the method then ends without
                                // playing anything.
                                break;
                            }
                            instance.toneBank.play(170, false);
                            return;
                        // Event numbers not handled above play sound 130.
                        default:
                            instance.toneBank.play(130, true);
                            return;
                    }
                }
            }
            catch (Exception ex)
            {
                DeviceHelper.logException(ex);
            }
        }
    }

    /**
     * Reports whether sound 70 is currently playing. It answers false when the bank's stream type
     * is 2, when no track for sound 70 is found, or on any exception.
     */
    public static boolean isTonePlaying()
    {
        SoundPoolManager soundBank = instance.toneBank;
        boolean playing = false;

        try
        {
            // With stream type 2 the check is skipped entirely, so the result is false.
            if (soundBank.streamType != 2)
            {
                synchronized (soundBank.lock)
                {
                    // Sound 70 is looked up in the tracks map first, then in lastTrack if its
                    // soundId matches.
                    PlayTrack track = (PlayTrack) soundBank.tracks.get(70);

                    if (track == null)
                    {
                        PlayTrack current = soundBank.lastTrack;

                        if (current != null && current.soundId == 70)
                        {
                            track = current;
                        }
                    }

                    if (track != null)
                    {
                        AudioTrack audioTrack = track.track;
                        // Both checks are needed: getPlayState alone is not meaningful for a track
                        // that failed to initialize.
                        playing = audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
                    }
                }
            }
        }
        catch (Exception ignored)
        {
        }
        return playing;
    }

    /**
     * Holds vibrateLock so a concurrent playNotification cannot start a tone between stopping the
     * bank and cancelling the vibration.
     */
    public static void stopSounds()
    {
        synchronized (vibrateLock)
        {
            instance.toneBank.stopAll();

            Vibrator current = vibrator;

            if (current != null)
            {
                current.cancel();
            }
        }
    }

    /**
     * Stops the track for the given sound id, found in tracks or in lastTrack when its soundId
     * matches. It only acts when AudioRouting.ordinal maps the bank's stream type to 0, and any
     * exception is swallowed.
     */
    public static void stopTone(int tone)
    {
        SoundPoolManager soundBank = instance.toneBank;

        try
        {
            if (AudioRouting.ordinal(soundBank.streamType) == 0)
            {
                synchronized (soundBank.lock)
                {
                    PlayTrack track = (PlayTrack) soundBank.tracks.get(tone);

                    if (track != null)
                    {
                        track.stop();
                    }
                    else
                    {
                        PlayTrack current = soundBank.lastTrack;

                        if (current != null && current.soundId == tone)
                        {
                            track = current;
                        }
                    }

                    if (track != null)
                    {
                        track.stop();
                    }
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Stops capture, releases the player and closes SoundDevice, nulling each one. Those nulls
     * make setupAudioCapture's next call rebuild all three.
     */
    public static void release()
    {
        if (audioSession    !=   null)
        {
            audioSession    .stop   ();
            audioSession    =null;
        }

        if (player         != null)
        {
            player.release();
            player         = null;
        }

        if (soundDevice!=null)
        {
            SoundDevice.close();
            soundDevice    =null;
        }
    }

    /**
     * The parameter, not the static playbackRequested field, is compared here. Only a change acts:
     * true starts the capture session, and false stops it.
     */
    public static void setLoudspeakerForced(boolean playbackRequested)
    {
        synchronized (audioLock)
        {
            if (playbackRequested!=SoundManager.loudspeakerForced)
            {
                if (playbackRequested)
                {
                    SoundManager.loudspeakerForced=true;

                    if (audioSession!=null)
                    {
                        audioSession.start();
                    }
                }
                else
                {
                    if (SoundManager.loudspeakerForced)
                    {
                        if (audioSession!=null)
                        {
                            audioSession.stop();
                        }

                        SoundManager.loudspeakerForced=false;
                    }
                }
            }
        }
    }

    /**
     * Chooses MODE_IN_COMMUNICATION while Bluetooth SCO is connected or a call is in
     * communication, otherwise MODE_NORMAL. The forceNormalMode setting or the Boxchip check
     * always yields MODE_NORMAL. The system mode is only set when the choice changes or force is
     * true.
     */
    public static void updateAudioMode(boolean force)
    {
        if (audioManager ==null)
        {
            return;
        }

        Activity activity = DeviceHelper.mainActivity;

        if (activity!=null)
        {
            // Also done after the mode change, so the hardware volume keys follow
            // SoundPlayer.streamType either way.
            activity.setVolumeControlStream(SoundPlayer.streamType);
        }

        synchronized (audioLock)
        {
            // Non-short-circuit OR; for example, scoConnected false and inCommunication true gives
            // MODE_IN_COMMUNICATION.
            int mode = (SoundManager.bluetoothScoConnected|inCommunication)?(AudioManager.MODE_IN_COMMUNICATION):(AudioManager.MODE_NORMAL);

            if (AppSettings.forceNormalMode)
            {
                mode=AudioManager.MODE_NORMAL;
            }

            if (DeviceHelper.isBoxchipDevice())
            {
                mode=AudioManager.MODE_NORMAL;
            }

            if (mode!=lastAudioMode||force)
            {
                switch (mode)
                {
                    case AudioManager.MODE_IN_COMMUNICATION:
                    {
                        AppLog.logInfo("SoundManager", "SetMode MODE_IN_COMMUNICATION");
                        break;
                    }
                    case AudioManager.MODE_NORMAL:
                    {
                        AppLog.logInfo("SoundManager", "SetMode MODE_NORMAL"            );
                        break;
                    }
                    default:
                    {
                        return;
                    }
                }

                audioManager.setMode(mode);
                // Caching the mode lets later calls with force=false skip setMode when nothing
                // changed.
                lastAudioMode=mode;
            }

            activity = DeviceHelper.mainActivity;

            if (activity!=null)
            {
                activity.setVolumeControlStream(SoundPlayer.streamType);
            }
        }
    }

    /**
     * Re-runs setPlaying with the last requested value, for example after routing changed.
     */
    public static void reapplyPlayState()
    {
        synchronized (audioLock)
        {
            setPlaying(playbackRequested);
        }
    }

    /**
     * Starts or pauses the player. Starting also marks recording as requested. A stop that arrives
     * within 500 ms of the last written audio is not applied now; it is deferred to a timer task
     * instead.
     */
    public static void setPlaying(boolean requested)
    {
        synchronized (audioLock)
        {
            long timeNow=System.currentTimeMillis();

            // In a call, when the speaker state differs from speakerInCall, the player is first
            // stopped, then mode and speakerphone are reapplied before the request continues.
            if (inCommunication&&speakerphoneOn!=speakerInCall)
            {
                // Backdating by 1000 ms makes the nested stop pass the 500 ms check and pause at
                // once instead of being deferred.
                lastPlayTime   =timeNow-1000L;

                // Clearing the flag keeps the nested call from re-entering this branch and lets it
                // recompute the speaker as outside a call. It is restored right after.
                inCommunication=false;

                setPlaying(false);

                inCommunication=true;

                updateAudioMode  (false);
                updateSpeakerphone(false);
            }

            if (!requested)
            {
                if (!inCommunication)
                {
                    updateSpeakerphone(false);
                }
            }

            // The nested call above wrote false here; this line stores the real request.
            playbackRequested=requested;
            long timeSinceLast = timeNow-lastPlayTime   ;

            // Example: a stop 200 ms after the last audio falls through to the deferral below,
            // while a start is always applied immediately.
            if (requested||timeSinceLast>=500L)
            {
                final MainActivity mainActivity = DeviceHelper.mainActivity;
                // On these devices, a start request at zero stream volume is handled as a stop.
                if(BridaVelSystem.getDeviceName().contains("TE590")||DeviceHelper.isBoxchipDevice())
                {
                    if(audioManager.getStreamVolume(SoundPlayer.streamType)<=0)
                    {
                        requested = false;
                    }
                }

                if (requested)
                {
                    if (!recordingRequested)
                    {
                        setRecording(true);
                    }

                    if (player!= null)
                    {
                        player.start();
                    }
                }

                if (!requested)
                {
                    // A pending tone keeps the player running, so it is neither paused nor
                    // flushed.
                    if (pendingTone != null)
                    {
                        return;
                    }

                    if (player!= null)
                    {
                        player.pause();
                        player.flush();
                    }
                }
                return;
            }

            // stop requests arriving too soon after the last audio are deferred
            delayedStopTimer.cancel();
            delayedStopTimer=new Timer();
            // The delay covers the rest of the 500 ms window; for example, 200 ms after the last
            // audio the task fires in 300 ms. A newer deferral replaces an older one.
            delayedStopTimer.schedule(new TaskRunner(8), 500L-timeSinceLast);
        }
    }

    /**
     * Records whether capture is wanted and reapplies the audio mode only when the flag actually
     * changes.
     */
    public static void setRecording(boolean requested)
    {
        synchronized (audioLock)
        {
            boolean beforeUpdate=recordingRequested;

            recordingRequested=requested;

            if (requested!=beforeUpdate)
            {
                updateAudioMode(false);
            }
        }
    }

    /**
     * Does nothing while SCO is requested, so Bluetooth routing is not overridden.
     */
    public static void updateSpeakerphone(boolean force)
    {
        if (scoRequested)
        {
            return;
        }

        // Speaker on outside a call with no wired headset, or inside a call when speakerInCall is
        // set. For example, outside a call with a wired headset plugged in, the speaker goes off.
        boolean requested  =(!inCommunication&&!wireHeadsetPlugged)|(inCommunication&&speakerInCall);

        if (requested!=speakerphoneOn||force)
        {
            speakerphoneOn=requested;
            AppLog.logInfo("SoundManager", "SetSpeakerphoneOn = " + String.valueOf(requested));
            audioManager.setSpeakerphoneOn(requested);
        }
    }

    /**
     * Polled check of Bluetooth headset and SCO state. It updates bluetoothScoConnected and the
     * audio mode, requests SCO when a headset is connected but SCO is off, and on each SCO on/off
     * change rebuilds capture and switches the tone stream. Any exception, including interruption
     * of the sleep, is ignored.
     */
    public static void pollBluetoothHeadset()
    {
        try
        {
            synchronized (audioLock)
            {
                BluetoothHeadset headset   = bluetoothHeadset;
                BluetoothDevice  connected = null;

                if (headset!=null)
                {
                    // Only the first device reported in STATE_CONNECTED is used.
                    for (BluetoothDevice device : headset.getConnectedDevices())
                    {
                        if (headset.getConnectionState(device)==BluetoothProfile.STATE_CONNECTED)
                        {
                            connected = device;
                            break;
                        }
                    }
                }

                // Acts only on transitions, so a steady state repeats none of this work.
                if (connected!=null&&!bluetoothScoConnected)
                {
                    if (true       !=     bluetoothScoConnected)
                    {
                        bluetoothScoConnected=true;
                        updateAudioMode  (false);
                    }

                    updateSpeakerphone(false);
                }
                else if (connected==null&& bluetoothScoConnected )
                {
                    // SCO is turned off before the flag is cleared. The 1 s sleep happens while
                    // holding the lock, so other methods that synchronize on it wait for it to
                    // finish.
                    setBluetoothSco(false);
                    Thread.sleep (1000L);
                    if ( bluetoothScoConnected )
                    {
                        bluetoothScoConnected   =false;
                        updateAudioMode  (false);
                    }
                    updateSpeakerphone(false);
                }

                boolean   scoConnected =audioManager.isBluetoothScoOn();

                // On the flagged device model, a reported SCO-on counts only when this class
                // requested it.
                if (noScoDevice&& !scoRequested)
                {
                    scoConnected=false;
                }

                // A connected headset without SCO triggers a request. speakerphoneOn is set false
                // to match the Bluetooth route without calling setSpeakerphoneOn.
                if ( bluetoothScoConnected && !scoConnected &&!AppSettings.forceNormalMode)
                {
                    setBluetoothSco   (true );
                    speakerphoneOn=false;
                }

                // SCO turning on rebuilds capture for the new route. Unless
                // SoundPoolManager.loaded is set, it also stops all tones and moves the bank to
                // stream type 2, the same type initSoundEffects uses with Bluetooth.
                if (scoConnected&& !scoActive)
                {
                    scoActive=true;

                    if (instance.toneBank!= null)
                    {
                        instance.setupAudioCapture();

                        SoundPoolManager soundBank = instance.toneBank;

                        if (!SoundPoolManager.loaded)
                        {
                            soundBank.stopAll();
                            soundBank.streamType = 2;
                        }
                    }

                    if (DeviceHelper.isBoxchipDevice())
                    {
                        SoundDevice .setplayerstream(0);
                    }
                }
                else if (!scoConnected&& scoActive)
                {
                    scoActive=false;

                    if (instance.toneBank != null)
                    {
                        instance.setupAudioCapture();

                        SoundPoolManager soundBank = instance.toneBank;

                        if (!SoundPoolManager.loaded)
                        {
                            soundBank.stopAll();
                            soundBank.streamType = 1;
                        }
                    }

                    if (DeviceHelper.isBoxchipDevice())
                    {
                        SoundDevice .setplayerstream(3);
                    }
                }
            }
        }
        catch(Exception ignored)
        {
        }
    }

    /**
     * Handles only HeadsetEvent arguments; every such event ends with a non-forced audio mode
     * update.
     */
    @Override
    public final void OnEvent(Object sender, Object arg)
    {
        if (arg instanceof HeadsetEvent)
        {
            HeadsetEvent headsetEvent=(HeadsetEvent)arg;

            String deviceType = headsetEvent.deviceType;
            boolean connected  = headsetEvent.connected;

            if (deviceType == "Wire"     )
            {
                wireHeadsetPlugged=connected;
            }

            if (deviceType == "Bluetooth")
            {
                // A Bluetooth change schedules a debounced refresh rather than acting at once.
                scheduleAudioRefresh();

                // The media button receiver is only registered on connect, and only when both it
                // and audioManager exist.
                if (connected&&AppSettings.registerMediaButton)
                {
                    if (audioManager!=null&&mediaButtonReceiver!=null)
                    {
                        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
                    }
                }
            }

            updateAudioMode  (false);
        }
    }

    /**
     * Stops capture only when no playback is requested; setRecording then updates the audio mode
     * if the flag changed.
     */
    public final void stopRecordingIfIdle()
    {
        synchronized (audioLock)
        {
            if (!playbackRequested)
            {
                setRecording(false);
            }
        }
    }

    /**
     * Builds SoundDevice, the capture session and the player for the current codec settings, and
     * hands them to the current ClientSession. Nothing is rebuilt unless the codec rate, frame
     * length or record rate changed or one of the objects is missing. The method returns without
     * change when there is no session or Codec.sampleRate is 0.
     */
    public final void setupAudioCapture()
    {
        MainActivity activity = DeviceHelper.mainActivity;
        // Fetched here when missing: the session builds audio at login, before init runs.
        if (audioManager == null)
        {
            audioManager = (AudioManager) DeviceHelper.applicationContext.getSystemService(Context.AUDIO_SERVICE);
        }

        String hardware = BridaVelSystem.getDeviceName();

        int recordRate;

        // 16000 Hz is fixed except on isStRoipDevice devices and one device name, where 0 asks for
        // the search below.
        if (!DeviceHelper.isStRoipDevice() && !hardware.contains("LEX"))
        {
            recordRate = 16000;
        }
        else
        {
            recordRate = 0;
        }

        ClientSession session = ClientSession.current;

        if (session == null)
        {
            return;
        }

        synchronized (audioLock)
        {
            // A codec rate of 0 means no codec is set, so no audio objects are built.
            if (Codec.sampleRate != 0)
            {
                String property = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (property != null )
                {
                    // A non-numeric property value would throw NumberFormatException out of this
                    // method.
                    hardwareSampleRate = Integer.parseInt  (property);
                }

                // pick the lowest usable record rate that is not below the output rate
                if (recordRate  == 0)
                {
                    int minimumRate = hardwareSampleRate;

                    if (minimumRate == 0)
                    {
                        minimumRate = Codec.sampleRate;
                    }

                    recordRate = -1;

                    // Example: output rate 44100 skips 8000, 16000 and 32000 and takes 48000 if
                    // its minimum buffer size is valid. If no rate qualifies, recordRate stays -1.
                    int[] examine = {8000, 16000, 32000, 48000};

                    for (int rate : examine)
                    {
                        if (rate    >= minimumRate)
                        {
                            int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

                            if (min  != AudioRecord.ERROR        &&
                                min != AudioRecord.ERROR_BAD_VALUE&&
                                min > 0)
                            {
                                recordRate=rate;
                                break           ;
                            }
                        }
                    }
                }

                // Integer math: an 8000 Hz codec with 20 ms frames gives 8 * 20 = 160 samples per
                // frame, while 11025 Hz truncates to 11 per ms.
                int codecSampleRate = Codec.sampleRate;
                int samplesPerMillisecond = codecSampleRate / 1000;
                int channelCodec   =Codec.frameMillis;
                int frameSize = samplesPerMillisecond * channelCodec;

                // Do we need to destroy anything?
                if (lastCodecRate!=codecSampleRate||
                    lastCodecChannels!=channelCodec||
                    lastRecordRate    !=recordRate||
                    soundDevice==null||
                    audioSession==null||
                    player==null)
                {
                    // clean up any existing stuff.
                    release();

                    // try to create a new instance of the audio device
                    try
                    {
                        SoundDevice.audioManager = audioManager;

                        // 1 by default, 0 on isStRoipDevice devices and one device name.
                        int inputMode;

                        if (!DeviceHelper.isStRoipDevice() && !hardware.contains("RG440"))
                        {
                            inputMode = 1;
                        }
                        else
                        {
                            inputMode = 0;
                        }

                        // Certain device names get vendor audio parameters set through
                        // setParameters before the device is built.
                        if (hardware.contains("IRC380") || hardware.contains("S380")
                                || hardware.contains("S350") || hardware.contains("t196"))
                        {
                            audioManager.setParameters("ext mic sel=on");
                            audioManager.setParameters("NC_Module_mode=POC_half_duplex");
                        }

                        // The last two constructor arguments vary by device name. The branches
                        // passing 0 as the last one also set SoundPlayer.streamType to 0, which
                        // updateAudioMode then uses as the volume control stream.
                        if (hardware.contains("T8"))
                        {
                            soundDevice = new SoundDevice(inputMode, recordRate, Codec.sampleRate, frameSize, 2, 3);
                        }
                        else if (hardware.contains("EVOLVE"))
                        {
                            soundDevice = new SoundDevice(inputMode, recordRate, Codec.sampleRate, frameSize, 4, 3);
                        }
                        else if (!DeviceHelper.isBoxchipDevice() && !hardware.contains("RG440"))
                        {
                            if (!hardware.contains("PDC760") && !hardware.contains("PTC760")
                                    && !hardware.contains("PTC680")
                                    && !hardware.contains("E220")
                                    && !hardware.contains("t196"))
                            {
                                soundDevice = new SoundDevice(inputMode, recordRate, Codec.sampleRate, frameSize, 3, 3);
                            }
                            else
                            {
                                soundDevice = new SoundDevice(inputMode, recordRate, Codec.sampleRate, frameSize, 4, 0);
                                SoundPlayer.streamType = 0;
                            }
                        }
                        else
                        {
                            soundDevice = new SoundDevice(inputMode, recordRate, Codec.sampleRate, frameSize, 3, 0);
                            SoundPlayer.streamType = 0;
                        }

                        if (hardware.contains("S380"   ))
                        {
                            SoundDevice.setAudioSource(7);
                        }
                    }
                    catch (Exception ex)
                    {
                        // Each of the three creation steps has its own try, so a failure in one is
                        // logged and the others still run.
                        Random random = BleUtils.random;
                        AppLog.logError("SoundManager", "failed to create SoundDevice: " + (ex.getMessage() == null ? "NullException" : ex.getMessage()));
                        DeviceHelper.logException(ex);
                    }

                    // try to create a capture session
                    try
                    {
                        // The capture session starts unstarted with its own lock and this instance
                        // as manager.
                        SoundCapture capture = new SoundCapture();
                        capture.lock = new Object();
                        capture.started = Boolean.FALSE;
                        capture.manager = instance;
                        audioSession = capture;
                    }
                    catch (Exception ex)
                    {
                        // Shows the error to the user; the Context kept by init is cast to
                        // Activity for the toast.
                        String caption = DeviceHelper.broadcastContext.getResources().getString(R.string.capture_error);
                        Random random = BleUtils.random;
                        String message = caption + ": " + (ex.getMessage() == null ? "NullException" : ex.getMessage());
                        AppLog.logError("SoundManager", message);
                        DeviceHelper.logException(ex);
                        DeviceHelper.showStyledToast(((Activity)context), message, Toast.LENGTH_LONG);
                    }

                    // try to create a player
                    try
                    {
                        player=new SoundPlayer     (instance, Codec.frameMillis);
                        // From here on, synchronized(audioLock) blocks lock the player's lock,
                        // shared with the player itself.
                        audioLock = player.lock;
                    }
                    catch (Exception ex)
                    {
                        String caption = DeviceHelper.broadcastContext.getResources().getString(R.string.playback_error);
                        Random random = BleUtils.random;
                        String message = caption + ": " + (ex.getMessage() == null ? "NullException" : ex.getMessage());
                        AppLog.logError("SoundManager", message);
                        DeviceHelper.logException(ex);
                        DeviceHelper.showStyledToast(((Activity)context), message, Toast.LENGTH_LONG);
                    }

                    // remember the codec settings and record rate
                    lastCodecRate     =Codec.sampleRate;
                    lastCodecChannels =Codec.frameMillis;
                    lastRecordRate    =recordRate  ;

                    // Resyncs the cached speaker state with the system after the rebuild.
                    speakerphoneOn    =     audioManager.isSpeakerphoneOn();

                    // connect the capture session and player to the client session
                    SoundCapture capture = audioSession;

                    // The capture session and the ClientSession reference each other; a creation
                    // step that failed leaves its session field unchanged.
                    if (capture !=null)
                    {
                        capture .listener        =session;
                        session.audioCapture     =capture;
                    }

                    SoundPlayer current = player;

                    if (current      !=null)
                    {
                        session.soundPlayer =current;
                    }
                }
            }
        }
    }

    /**
     * Converts samples from rate bufferIn to rate bufferOut by linear interpolation, e.g. 24000
     * to 16000 turns 480 samples into 320.
     */
    public static short[] Resample(int bufferIn, short[] sourceShorts, int bufferOut)
    {
        // Long multiplication avoids int overflow for large inputs. Example: 8000 to 16000 with
        // {0, 100} gives 4 samples at positions 0, 0.5, 1.0 and 1.5, which yields {0, 50, 100,
        // 100}. An empty input returns an empty array, and a bufferIn of 0 throws
        // ArithmeticException.
        int count = (int) ((long) sourceShorts.length * bufferOut / bufferIn);
        short[] result = new short[count];
        for (int i = 0; i < count; i++)
        {
            double position = (double) i * bufferIn / bufferOut;
            int index = (int) position;
            double fraction = position - index;
            // Clamping repeats the final sample for positions past the last index.
            int next = Math.min(index + 1, sourceShorts.length - 1);
            result[i] = (short) Math.round(sourceShorts[index] * (1.0 - fraction) + sourceShorts[next] * fraction);
        }
        return result;
    }

    /**
     * Rebuilds the tone bank. It first stops and releases every track of the previous bank, then
     * picks volume and stream type, installs a new single-stream SoundPool, and loads every sound
     * id that playNotification uses.
     */
    public static void initSoundEffects()
    {
        SoundPoolManager previous = instance.toneBank;

        if (previous != null)
        {
            // Holding the old bank's lock keeps isTonePlaying and stopTone from touching tracks
            // while they are released.
            synchronized (previous.lock)
            {
                for (PlayTrack track : (Collection<PlayTrack>) previous.tracks.values())
                {
                    track.stop();
                    track.track.release();
                }

                PlayTrack current = previous.lastTrack;

                if (current != null)
                {
                    current.stop();
                    current.track.release();
                }

                previous.lastTrack = null;
            }
        }

        // -1 means full volume; otherwise toneVolume is a percentage, for example 60 becomes 0.6.
        final float SCALE=AppSettings.toneVolume==-1?(1.0f):(((float)AppSettings.toneVolume*1.0f/100.0f));
        boolean     isBluetoothConnected = SoundManager.bluetoothScoConnected;
        // Stream type 2 with Bluetooth SCO connected, else 1; pollBluetoothHeadset switches
        // between the same two values later.
        int         streamType = (isBluetoothConnected?(2):(1));

        if (DeviceHelper.isT512OrT522aDevice()||
            DeviceHelper.isMp22Device()||DeviceHelper.isN50SeriesDevice()||BridaVelSystem.getDeviceName().contains("TM9")||
            DeviceHelper.isTe580Device()||DeviceHelper.isTe390Device()||DeviceHelper.isPnc380Device()||
            DeviceHelper.isPnc370Device()||DeviceHelper.isPnc360Device()||
            BridaVelSystem.getDeviceName().contains("TE320")
           )
        {
            // Setting loaded stops pollBluetoothHeadset from switching the bank's stream type
            // afterwards.
            SoundPoolManager.loaded=true;
            streamType=2;
        }

        if (AppSettings.forceNormalMode)
        {
            SoundPoolManager.loaded=true;
            streamType=2;
        }

        SoundPoolManager soundBank=new SoundPoolManager();
        soundBank.lock       = new Object();
        soundBank.streamType = streamType;
        soundBank.samples    = new HashMap<>();
        soundBank.tracks     = new HashMap<>();

        SoundPool oldPool = SoundPoolManager.pool;
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        // The new pool plays one stream at a time with notification usage. The old pool is
        // released only after the new one is in place.
        SoundPoolManager.pool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();

        if (oldPool != null)
        {
            oldPool.release();
        }

        // Installed before loading, so tone calls already see the new bank while sounds are still
        // being added.
        instance.toneBank=soundBank;

        soundBank.loadSound(10, SCALE, R.raw.sound_10);
        soundBank.loadSound(11, SCALE, R.raw.sound_11);
        soundBank.loadSound(12, SCALE, R.raw.sound_12);
        soundBank.loadSound(13, SCALE, R.raw.sound_13);
        soundBank.loadSound(14, SCALE, R.raw.sound_14);
        soundBank.loadSound(15, SCALE, R.raw.sound_15);
        soundBank.loadSound(20, SCALE, R.raw.sound_20);
        soundBank.loadSound(21, SCALE, R.raw.sound_21);

        soundBank.preloadSample(30 , SCALE, R.raw.sound_30);
        soundBank.preloadSample(31 , SCALE, R.raw.sound_31);
        soundBank.preloadSample(40 , SCALE, R.raw.sound_40);
        soundBank.preloadSample(41 , SCALE, R.raw.sound_41);
        soundBank.preloadSample(50 , SCALE, R.raw.sound_50);
        soundBank.preloadSample(51 , SCALE, R.raw.sound_51);
        soundBank.preloadSample(60 , SCALE, R.raw.sound_60);
        soundBank.preloadSample(170, SCALE, R.raw.sound_170);
        soundBank.preloadSample(70 , SCALE, R.raw.sound_70);
        soundBank.preloadSample(80 , SCALE, R.raw.sound_80);
        soundBank.preloadSample(90 , SCALE, R.raw.sound_90);
        soundBank.preloadSample(100, SCALE, R.raw.sound_100);
        soundBank.preloadSample(110, SCALE, R.raw.sound_110);
        soundBank.preloadSample(120, SCALE, R.raw.sound_120);
        soundBank.preloadSample(130, SCALE, R.raw.sound_130);
        soundBank.preloadSample(140, SCALE, R.raw.sound_140);
        soundBank.preloadSample(150, SCALE, R.raw.sound_150);
        soundBank.preloadSample(160, SCALE, R.raw.sound_160);

        // On one device name, a ConfigHolder is created with 4 if absent and then applied.
        if (BridaVelSystem.getDeviceName().contains("HECH1A1"))
        {
            if (ConfigHolder.instance == null)
            {
                ConfigHolder.instance = new ConfigHolder(4);
            }

            if (ConfigHolder.instance != null)
            {
                ConfigHolder.apply();
            }
        }
    }
}
