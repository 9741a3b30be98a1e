package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.client.audiovideo.SoundPlayer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import host.ShadowPlayedAudioTrack;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowDialog;

import server.DispatchServer;

/** Headsets and audio routing: a wired or Bluetooth headset takes the voice off the loudspeaker; the volume popup. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetAudioJobTest {
    private static final int START_EMERGENCY = 79;
    private DispatchServer server;
    private PeerDevice bob;
    private MainActivity main;
    private AudioManager audio;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
        audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void stopAll() {
        if (bob != null) {
            bob.close();
        }
        AppHost.endProcess();
        server.stop();
    }

    /** Logs alice in from the launcher and returns the contacts tab; bob as the other device when asked. */
    private SubscribersActivity login(boolean withBob) throws Exception {
        main = AppHost.openMain(server, "alice", "alice-pass");
        SubscribersActivity contacts = (SubscribersActivity) main.getCurrentActivity();
        if (withBob) {
            bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
            AppHost.waitFor(() -> AppHost.texts(contacts.getWindow().getDecorView(), new ArrayList<>()).contains("Bob Rivers"));
        }
        return contacts;
    }

    private static void plug(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** bob talks on Patrol for half a second and gives the floor back. */
    private void bobTalks() throws Exception {
        ObjectNode request = bob.body();
        request.put("CallID", PttJobTest.PATROL.toString());
        request.put("Action", 2);
        bob.send(PttJobTest.PTT_REQUEST, request);
        assertEquals(0, bob.await(PttJobTest.PTT_RESPONSE, 10000).path("State").asInt());
        PttJobTest.talk(bob, 25);
        request.put("Action", 3);
        bob.send(PttJobTest.PTT_REQUEST, request);
        bob.await(PttJobTest.PTT_RESPONSE, 10000);
    }

    @Test
    public void aWiredHeadsetTakesTheVoiceOffTheLoudspeakerAlsoDuringTheOwnTalk() throws Exception {
        PTTLayout panel = PttJobTest.selectPatrol(login(true));
        assertTrue(audio.isSpeakerphoneOn());

        // plugged: once bob's talk ends, the speaker is off, and stays off while alice talks
        plug(1);
        bobTalks();
        AppHost.waitFor(() -> !audio.isSpeakerphoneOn());
        assertFalse("speaker on with a wired headset", audio.isSpeakerphoneOn());
        PttJobTest.touch(panel.pttButton, MotionEvent.ACTION_DOWN);
        AppHost.waitFor(() -> panel.active);
        assertTrue(panel.active);
        assertFalse("own talk turned the speaker on", audio.isSpeakerphoneOn());
        PttJobTest.touch(panel.pttButton, MotionEvent.ACTION_UP);
        AppHost.waitFor(() -> !panel.active);

        // unplugged: on again after the next talk
        plug(0);
        bobTalks();
        AppHost.waitFor(audio::isSpeakerphoneOn);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    @Config(shadows = ShadowPlayedAudioTrack.class)
    public void aPhoneCallPausesTheVoiceOfATalk() throws Exception {
        PttJobTest.selectPatrol(login(true));
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        int before = ShadowPlayedAudioTrack.samplesPlayed.get();
        bobTalks();
        assertEquals("voice played during a phone call", before, ShadowPlayedAudioTrack.samplesPlayed.get());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        bobTalks();
        AppHost.waitFor(() -> ShadowPlayedAudioTrack.samplesPlayed.get() > before);
        assertTrue("voice not played after the phone call", ShadowPlayedAudioTrack.samplesPlayed.get() > before);
    }

    /** A headset's talk key, as its vendor AT command (company 720) from the Bluetooth process. */
    private static void talkKey(String command) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".720")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, command));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHeadsetTalkKeyTalks() throws Exception {
        PttJobTest.selectPatrol(login(false));
        talkKey("AT+CTKST=0,1");
        AppHost.waitFor(() -> server.received("alice", PttJobTest.PTT_REQUEST).size() > 0);
        assertEquals(2, server.received("alice", PttJobTest.PTT_REQUEST).get(0).path("Action").asInt());
        talkKey("AT+CTKST=0,0");
        AppHost.waitFor(() -> server.received("alice", PttJobTest.PTT_REQUEST).size() > 1);
        assertEquals(3, server.received("alice", PttJobTest.PTT_REQUEST).get(1).path("Action").asInt());
    }

    @Test
    public void aHeadsetSosAfterASettingsJobRaisesOneAlarm() throws Exception {
        login(false);
        AppHost.settingsJob(server, "alice", "{\"LowBatteryLevel\":15}");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".720")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, "+XEVENT")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[] {"SOS", 1}));
        AppHost.waitFor(() -> server.received("alice", START_EMERGENCY).size() > 0);
        Thread.sleep(500); // a second alarm on its way
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.received("alice", START_EMERGENCY).size());
    }

    @Test
    @Config(shadows = ShadowPlayedAudioTrack.class)
    public void aBluetoothHeadsetTakesCommunicationModeAndScoAndTheTonesGoThroughTheVoicePlayer() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothHeadset headsetShadow = Shadow.extract(headset);
        headsetShadow.addConnectedDevice(device);
        login(false);

        // the 5-s poll sees the headset: communication mode, SCO asked for; once SCO is on, tones go to the voice player
        AppHost.waitFor(() -> SoundManager.scoActive);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue("SCO not requested", SoundManager.scoRequested && audio.isBluetoothScoOn());
        assertTrue(SoundManager.scoActive);
        int before = ShadowPlayedAudioTrack.samplesPlayed.get();
        SoundManager.playNotification(9); // a message tone
        AppHost.waitFor(() -> ShadowPlayedAudioTrack.samplesPlayed.get() > before);
        assertTrue("tone not played by the voice player", ShadowPlayedAudioTrack.samplesPlayed.get() > before);

        headsetShadow.removeDevice(device);
        AppHost.waitFor(() -> audio.getMode() == AudioManager.MODE_NORMAL && !SoundManager.scoActive);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isBluetoothScoOn());
        assertEquals(1, SoundManager.instance.toneBank.streamType);
    }

    @Test
    public void aVolumeKeyOpensThePopupThatRaisesTheVoiceVolumeAndClosesItself() throws Exception {
        login(false);
        int before = audio.getStreamVolume(SoundPlayer.streamType);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof app.ui2.VolumeDialog && popup.isShowing());
        assertEquals(before + 1, audio.getStreamVolume(SoundPlayer.streamType));
        AppHost.waitFor(() -> !popup.isShowing());
        assertFalse("popup still open", popup.isShowing());
    }
}
