package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.audio.PlayTrack;
import app.fleet.call.CallManager2;
import app.ui2.WorkflowView;

import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.codecs.Opus;
import com.bridavel.views.TabBottomButton;
import com.fasterxml.jackson.databind.node.ObjectNode;

import host.ShadowPlayedAudioTrack;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import server.DispatchServer;

/** Push-to-talk: the floor from the server, the own voice out as Opus/RTP, another talker heard and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayedAudioTrack.class)
public class PttJobTest {
    static final int CALL_RESPONSE = 35, PTT_REQUEST = 37, PTT_RESPONSE = 38;
    static final int START_EMERGENCY = 79;
    static final UUID PATROL = UUID.fromString("b26a3559-1691-4ef7-853b-524dc81ff2c1");
    static final UUID MAINTENANCE = UUID.fromString("945ce79a-c146-4b57-aa06-39b6e61ed9a3");

    private DispatchServer server;
    private PeerDevice bob;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
        AppHost.hostMicrophone();
    }

    @After
    public void stopAll() {
        if (bob != null) {
            bob.close();
        }
        AppHost.endProcess();
        server.stop();
        ShadowAudioRecord.clearSource();
    }

    /** Logs alice in from the launcher, bob as the other device, and returns the contacts tab once bob is listed. */
    private SubscribersActivity loginBoth() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
        SubscribersActivity contacts = (SubscribersActivity) main.getCurrentActivity();
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        AppHost.waitFor(() -> AppHost.texts(contacts.getWindow().getDecorView(), new ArrayList<>()).contains("Bob Rivers"));
        return contacts;
    }

    /** Swipes the row from its right edge and picks the action menu's entry with this text. */
    static void menu(WorkflowView row, int entry) {
        float x = row.getWidth();
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 60, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 60, 1, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found,
                row.getResources().getString(entry), View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no menu entry " + row.getResources().getString(entry), found.isEmpty());
        found.get(0).performClick();
        dialog.dismiss();
    }

    static void touch(View button, int action) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /** The next CALL_RESPONSE of the peer, which must have this status. */
    static ObjectNode callStatus(PeerDevice peer, int status) throws Exception {
        ObjectNode body = peer.await(CALL_RESPONSE, 10000);
        assertEquals(body.toString(), status, body.path("Status").asInt());
        return body;
    }

    private static boolean capturing() {
        return SoundManager.audioSession != null && Boolean.TRUE.equals(SoundManager.audioSession.started);
    }

    @Test
    public void holdingPttOnPatrolTalksToBobAndBobIsHeardAndShown() throws Exception {
        SubscribersActivity contacts = loginBoth();
        WorkflowView patrol = SubscribersActivity.findViewByUuid(PATROL, contacts.groupTable);
        menu(patrol, R.string.action_menu_ptt);
        menu(patrol, R.string.action_menu_activate);
        PTTLayout panel = MainActivity.pttLayout;
        assertEquals(PATROL, panel.selectedId);

        // alice holds PTT: bob gets 4/5 naming alice, and her voice as Opus RTP
        touch(panel.pttButton, MotionEvent.ACTION_DOWN);
        ObjectNode start = callStatus(bob, 4);
        assertEquals("Alice Walker", start.path("UserName").asText());
        assertEquals(PATROL.toString(), start.path("TargetID").asText());
        assertEquals(BridaVelSystem.deviceUuid.toString(), callStatus(bob, 5).path("UserID").asText());
        bob.sendRtp(new byte[1]);
        byte[] payload = null;
        for (int i = 0; i < 100 && (payload == null || payload.length < 2); i++) {
            payload = bob.receiveRtp(5000);
        }
        assertNotNull("no RTP from alice", payload);
        short[] pcm = new short[320];
        assertEquals(320, new Opus(16000, 320).decode(payload, pcm, payload.length));
        AppHost.waitFor(() -> panel.active);
        assertTrue(panel.active);
        // the panel counts the talk's seconds, and the button says talking
        TextView state = panel.findViewById(R.id.ptt_state);
        String counted = main.getString(R.string.status_talking) + " [1-9][0-9]*" + main.getString(R.string.second);
        AppHost.waitFor(() -> state.getText().toString().matches(counted));
        assertTrue(state.getText().toString(), state.getText().toString().matches(counted));
        String[] drawn = new String[1];
        panel.pttButton.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        assertEquals(main.getString(R.string.ptt_button_talking), drawn[0]);

        // release: 6/7, capture stops
        touch(panel.pttButton, MotionEvent.ACTION_UP);
        callStatus(bob, 6);
        callStatus(bob, 7);
        AppHost.waitFor(() -> !capturing() && !panel.active);
        assertFalse("capture still running", capturing());
        assertFalse(CallManager2.callState.speakerOutput);

        // bob talks on Patrol: alice's panel shows him and his voice reaches her player
        ObjectNode request = bob.body();
        request.put("CallID", PATROL.toString());
        request.put("Action", 2);
        bob.send(PTT_REQUEST, request);
        assertEquals(0, bob.await(PTT_RESPONSE, 10000).path("State").asInt());
        talk(bob, 100);
        AppHost.waitFor(() -> ShadowPlayedAudioTrack.samplesPlayed.get() > 0 && "Bob Rivers".equals(state.getText().toString()));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Bob Rivers", state.getText().toString());
        assertTrue("nothing played", ShadowPlayedAudioTrack.samplesPlayed.get() > 0);
    }

    /** Alice picks Patrol as her PTT target and as her group, as in the job test. */
    static PTTLayout selectPatrol(SubscribersActivity contacts) {
        WorkflowView patrol = SubscribersActivity.findViewByUuid(PATROL, contacts.groupTable);
        menu(patrol, R.string.action_menu_ptt);
        menu(patrol, R.string.action_menu_activate);
        return MainActivity.pttLayout;
    }

    /** Alice presses PTT and gets the floor: bob sees 4/5 and her capture runs. */
    private void aliceTalks(PTTLayout panel) throws Exception {
        touch(panel.pttButton, MotionEvent.ACTION_DOWN);
        callStatus(bob, 4);
        callStatus(bob, 5);
        AppHost.waitFor(PttJobTest::capturing);
        assertTrue("no capture", capturing());
    }

    private static boolean tonePlaying(int tone) {
        PlayTrack track = SoundManager.instance.toneBank.lastTrack;
        return track != null && track.soundId == tone && track.playing;
    }

    @Test
    public void theFloorAnswersPressAndRelease() throws Exception {
        SubscribersActivity contacts = loginBoth();
        PTTLayout panel = MainActivity.pttLayout;

        // no target chosen: pressing and releasing sends nothing (no release tone, nothing for bob)
        touch(panel.pttButton, MotionEvent.ACTION_DOWN);
        touch(panel.pttButton, MotionEvent.ACTION_UP);
        assertFalse(tonePlaying(130));

        // bob holds Patrol: alice's press is refused with the busy tone and no capture
        ObjectNode request = bob.body();
        request.put("CallID", PATROL.toString());
        request.put("Action", 2);
        bob.send(PTT_REQUEST, request);
        callStatus(bob, 4);
        callStatus(bob, 5);
        selectPatrol(contacts);
        touch(panel.pttButton, MotionEvent.ACTION_DOWN);
        AppHost.waitFor(() -> tonePlaying(70));
        assertTrue("no busy tone", tonePlaying(70));
        assertFalse(capturing());
        assertFalse(panel.active);

        // the release tone plays until the server answers the release
        touch(panel.pttButton, MotionEvent.ACTION_UP);
        assertTrue(tonePlaying(130));
        AppHost.waitFor(() -> !tonePlaying(130));
        assertFalse("release tone still looping", tonePlaying(130));
        assertFalse(capturing());
    }

    @Test
    public void theTalkLimitEndsTheOwnTalk() throws Exception {
        PTTLayout panel = selectPatrol(loginBoth());
        aliceTalks(panel);
        AppHost.waitFor(() -> panel.active);
        panel.elapsedSeconds = 60; // a minute of talk has passed

        TextView state = panel.findViewById(R.id.ptt_state);
        List<String> shown = new ArrayList<>(); // the server's 6/7 may clear the text right after it shows
        state.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                shown.add(text.toString());
            }

            @Override
            public void afterTextChanged(android.text.Editable text) {
            }
        });
        String ended = panel.getResources().getString(R.string.call_ended);
        // a minute of talk has passed, at the timer's next tick (set again until then: a tick may count on)
        AppHost.waitFor(() -> shown.contains(ended) || (panel.elapsedSeconds = 60) < 0);
        assertTrue(shown.toString(), shown.contains(ended));
        callStatus(bob, 6);
        callStatus(bob, 7);
        AppHost.waitFor(() -> !capturing());
        assertFalse("capture still running", capturing());
    }

    @Test
    public void aLostLinkStopsTheTalkAndVoiceIsHeardAfterReconnect() throws Exception {
        SubscribersActivity contacts = loginBoth();
        PTTLayout panel = selectPatrol(contacts);
        aliceTalks(panel);
        int port = server.getPort();

        server.stop();
        AppHost.waitFor(() -> !capturing());
        assertFalse("capture still running", capturing());
        touch(panel.pttButton, MotionEvent.ACTION_UP);
        bob.close();

        server = new DispatchServer(new File("stubs/server/server-data.json"), new File("stubs/server/server.p12"));
        server.start(port);
        AppHost.waitFor(() -> contacts.onlinePanel.getVisibility() == View.VISIBLE
                && BridaVelSystem.dataStore.groups.size() == 2);
        bob = PeerDevice.login(port, "bob", "bob-pass");
        AppHost.waitFor(() -> AppHost.texts(contacts.getWindow().getDecorView(), new ArrayList<>()).contains("Bob Rivers"));
        ObjectNode request = bob.body();
        request.put("CallID", PATROL.toString());
        request.put("Action", 2);
        bob.send(PTT_REQUEST, request);
        int before = ShadowPlayedAudioTrack.samplesPlayed.get();
        talk(bob, 100);
        TextView state = panel.findViewById(R.id.ptt_state);
        AppHost.waitFor(() -> ShadowPlayedAudioTrack.samplesPlayed.get() > before);
        assertTrue("nothing played after the reconnect", ShadowPlayedAudioTrack.samplesPlayed.get() > before);
        assertEquals("Bob Rivers", state.getText().toString());
    }

    @Test
    public void aUserTalkIsJoinedHeardAndShown() throws Exception {
        loginBoth();
        PTTLayout panel = MainActivity.pttLayout;
        ObjectNode request = bob.body();
        request.put("CallID", BridaVelSystem.deviceUuid.toString());
        request.put("Action", 0);
        bob.send(PTT_REQUEST, request);
        assertEquals(0, bob.await(PTT_RESPONSE, 10000).path("State").asInt());
        callStatus(bob, 0);
        callStatus(bob, 1);

        int before = ShadowPlayedAudioTrack.samplesPlayed.get();
        talk(bob, 100);
        TextView state = panel.findViewById(R.id.ptt_state);
        AppHost.waitFor(() -> ShadowPlayedAudioTrack.samplesPlayed.get() > before);
        assertTrue("nothing played", ShadowPlayedAudioTrack.samplesPlayed.get() > before);
        assertEquals("Bob Rivers", state.getText().toString());

        request.put("Action", 1);
        bob.send(PTT_REQUEST, request);
        callStatus(bob, 2);
        callStatus(bob, 3);
        AppHost.waitFor(() -> state.getText().length() == 0);
        assertEquals("", state.getText().toString());
        assertTrue(BridaVelSystem.session.callManager.calls.isEmpty());
    }

    /** A finger held about a second where the view is drawn: DOWN, the hold, UP, sent to the window. */
    private void hold(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(1000); // the row's hold timer runs in real time, the long press on the main looper
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theOpenPanelTakesTheTouchesOnItsOwnArea() throws Exception {
        SubscribersActivity contacts = loginBoth(); // alice's profile shows the SOS button
        PTTLayout panel = selectPatrol(contacts);
        ((TabBottomButton) main.findViewById(R.id.BottomButtonPTT)).onFling(null, null, 0, -2000); // flung up
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        View sos = main.findViewById(R.id.screen_sos);
        assertEquals(View.VISIBLE, sos.getVisibility());

        hold(sos);
        hold(SubscribersActivity.findViewByUuid(MAINTENANCE, contacts.groupTable));
        hold(panel.pttButton); // the panel's own button still talks, on Patrol
        AppHost.waitFor(() -> server.received("alice", PTT_REQUEST).size() >= 2);
        assertTrue(server.received("alice", START_EMERGENCY).isEmpty());
        List<ObjectNode> requests = server.received("alice", PTT_REQUEST);
        assertEquals(requests.toString(), 2, requests.size());
        for (ObjectNode request : requests) {
            assertEquals(PATROL.toString(), request.path("CallID").asText());
        }
    }

    /** The peer speaks: frames of a tone as Opus RTP, one each 20 ms. */
    static void talk(PeerDevice peer, int frames) throws Exception {
        Opus encoder = new Opus(16000, 320);
        short[] pcm = new short[320];
        byte[] out = new byte[1024];
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 330 * (f * 320 + i) / 16000));
            }
            int n = encoder.encode(out, pcm, pcm.length);
            byte[] payload = new byte[n];
            System.arraycopy(out, 0, payload, 0, n);
            peer.sendRtp(payload);
            Thread.sleep(20);
        }
    }
}
