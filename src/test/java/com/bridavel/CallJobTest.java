package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.ChatDialog;
import app.ui2.WorkflowView;

import com.bridavel.client.audiovideo.VideoManager;
import com.bridavel.video.SDLView;
import com.bridavel.video.VideoCamera;

import com.fasterxml.jackson.databind.node.ObjectNode;

import host.ShadowPlayedAudioTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import server.DispatchServer;

/** Voice calls between alice (the app) and bob (the other device): placed, offered, answered and ended. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayedAudioTrack.class)
public class CallJobTest {
    static final int CALL_INVITE = 34, CALL_RESPONSE = 35, CALL_CONTROL = 36, PTT_CONTROL = 39;

    private DispatchServer server;
    private PeerDevice bob;
    private MainActivity main;
    private SubscribersActivity contacts;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
        AppHost.hostMicrophone();
        main = AppHost.openMain(server, "alice", "alice-pass");
        contacts = (SubscribersActivity) main.getCurrentActivity();
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        AppHost.waitFor(() -> AppHost.texts(contacts.getWindow().getDecorView(), new ArrayList<>()).contains("Bob Rivers"));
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

    private List<String> shown(View view) {
        return AppHost.texts(view, new ArrayList<>());
    }

    private View audioPanel() {
        return main.findViewById(R.id.audioLayout);
    }

    /** Alice picks "Voice call" in bob's row menu: the "Calling" prompt, and bob is invited. */
    private ObjectNode aliceCallsBob() throws Exception {
        AppHost.waitFor(() -> SubscribersActivity.findViewByUuid(bob.deviceId, contacts.deviceTable) != null);
        WorkflowView row = SubscribersActivity.findViewByUuid(bob.deviceId, contacts.deviceTable);
        PttJobTest.menu(row, R.string.action_menu_voice_call);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ChatDialog);
        assertTrue(shown(prompt.getWindow().getDecorView()).containsAll(List.of("Calling", "Bob Rivers")));
        ObjectNode invite = bob.await(CALL_INVITE, 10000);
        assertEquals(BridaVelSystem.deviceUuid.toString(), invite.path("UserID").asText());
        assertEquals(0, invite.path("CallType").asInt());
        return invite;
    }

    private ObjectNode callBody(String callId) {
        ObjectNode body = bob.body();
        body.put("CallID", callId);
        return body;
    }

    @Test
    public void aliceCallsBobTalksAndHangsUp() throws Exception {
        ObjectNode invite = aliceCallsBob();
        Dialog prompt = ShadowDialog.getLatestDialog();
        bob.send(CALL_RESPONSE, callBody(invite.path("CallID").asText()).put("Response", 0));

        AppHost.waitFor(() -> audioPanel().getVisibility() == View.VISIBLE);
        assertFalse("prompt still open", prompt.isShowing());
        assertEquals(View.VISIBLE, audioPanel().getVisibility());
        assertTrue(shown(audioPanel()).contains("Bob Rivers"));
        bob.sendRtp(new byte[1]); // bob's device is known to the relay once it sends
        byte[] payload = null;
        for (int i = 0; i < 100 && (payload == null || payload.length < 2); i++) {
            payload = bob.receiveRtp(5000);
        }
        assertNotNull("no RTP from alice", payload);

        audioPanel().findViewById(R.id.call_hangup).performClick();
        ObjectNode end = bob.await(CALL_CONTROL, 10000);
        assertEquals(invite.path("CallID").asText(), end.path("CallID").asText());
        assertEquals(1, end.path("Type").asInt());
        AppHost.waitFor(() -> audioPanel().getVisibility() == View.GONE);
        assertEquals(View.GONE, audioPanel().getVisibility());
        assertTrue(BridaVelSystem.activeCalls.isEmpty());
    }

    /** Bob invites alice; her "Incoming call" prompt names him. */
    private ChatDialog bobCallsAlice(String callId) throws Exception {
        ObjectNode invite = callBody(callId);
        invite.put("Type", 0);
        invite.put("DeviceID", BridaVelSystem.deviceUuid.toString());
        bob.send(CALL_INVITE, invite);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChatDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ChatDialog prompt = (ChatDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown(prompt.getWindow().getDecorView()).containsAll(List.of("Incoming call", "Bob Rivers")));
        return prompt;
    }

    @Test
    public void anAcceptedCallEndedByBobIsToldAndLoggedWithItsLength() throws Exception {
        String callId = UUID.randomUUID().toString();
        bobCallsAlice(callId).acceptButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the prompt's listeners run from the looper
        assertEquals(0, bob.await(PTT_CONTROL, 10000).path("Response").asInt());
        AppHost.waitFor(() -> audioPanel().getVisibility() == View.VISIBLE);
        assertTrue(shown(audioPanel()).contains("Bob Rivers"));

        bob.send(CALL_CONTROL, callBody(callId).put("Control", 1));
        AppHost.waitFor(() -> audioPanel().getVisibility() == View.GONE);
        assertEquals(View.GONE, audioPanel().getVisibility());
        assertEquals(main.getString(R.string.call_ended), AppHost.lastToast());
        main.getTabHost().setCurrentTabByTag("events");
        EventsActivity events = (EventsActivity) main.getCurrentActivity();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < events.adapter.getCount(); i++) {
            rows.add(((com.bridavel.views.EventRecordView) events.adapter.getView(i, null, events.listView)).label);
        }
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.matches("Call \\(.*\\d+.*\\)")));
    }

    @Test
    public void aRefusedOrCancelledCallLeavesNoCall() throws Exception {
        // the dispatch console has no device logged in: the server refuses, the prompt closes
        UUID console = UUID.fromString("0e21e5e8-7740-4836-9b3d-8cbae1a0be40");
        PttJobTest.menu(SubscribersActivity.findViewByUuid(console, contacts.deviceTable), R.string.action_menu_voice_call);
        Dialog prompt = ShadowDialog.getLatestDialog();
        AppHost.waitFor(() -> !prompt.isShowing());
        assertFalse("prompt still open", prompt.isShowing());
        assertEquals("Dispatch Console is not available", AppHost.lastToast());
        assertTrue(BridaVelSystem.activeCalls.isEmpty());

        // alice cancels her prompt: bob's invite is withdrawn (Type 0)
        String callId = aliceCallsBob().path("CallID").asText();
        ((ChatDialog) ShadowDialog.getLatestDialog()).rejectButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the prompt's listeners run from the looper
        ObjectNode end = bob.await(CALL_CONTROL, 10000);
        assertEquals(callId, end.path("CallID").asText());
        assertEquals(0, end.path("Type").asInt());
        assertTrue(BridaVelSystem.activeCalls.isEmpty());
    }

    @Test
    public void aRejectedCallIsRefusedToTheCaller() throws Exception {
        bobCallsAlice(UUID.randomUUID().toString()).rejectButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the prompt's listeners run from the looper
        assertTrue(bob.await(PTT_CONTROL, 10000).path("Response").asInt() != 0);
        assertTrue(BridaVelSystem.activeCalls.isEmpty());
    }

    @Test
    public void aWithdrawnInviteIsAMissedCall() throws Exception {
        String callId = UUID.randomUUID().toString();
        ChatDialog prompt = bobCallsAlice(callId);
        bob.send(CALL_CONTROL, callBody(callId).put("Control", 1));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor(() -> shadowOf(manager).getNotification(1002) != null);
        Notification missed = shadowOf(manager).getNotification(1002);
        assertNotNull("no missed-call notice", missed);
        assertTrue(String.valueOf(missed.extras), String.valueOf(missed.extras).contains("Bob Rivers"));
        assertFalse("prompt still open", prompt.isShowing());
        assertTrue(BridaVelSystem.activeCalls.isEmpty());

        // the events tab's "Missed calls" filter lists it, labelled missed
        main.getTabHost().setCurrentTabByTag("events");
        EventsActivity events = (EventsActivity) main.getCurrentActivity();
        events.filterSpinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, events.adapter.getCount());
        com.bridavel.views.EventRecordView row =
                (com.bridavel.views.EventRecordView) events.adapter.getView(0, null, events.listView);
        assertEquals("Call (Missed)", row.label);
    }

    @Test
    public void aContactTapAsksTheSipServerAndShowsItsAnswer() throws Exception {
        main.findViewById(R.id.walkie_menu_button).performClick();
        ((WalkieMainMenu) main.findViewById(R.id.walkie_menu)).menuPopup.list.getChildAt(WalkieMainMenu.contactsItem)
                .performClick();
        ViewGroup list = (ViewGroup) MainActivity.contactsPanel;
        List<View> found = new ArrayList<>();
        list.findViewsWithText((ArrayList<View>) found, "bob", View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no contact row for bob", found.isEmpty());
        ((View) found.get(0).getParent()).performClick();
        AppHost.waitFor(() -> "Bob Rivers is available".equals(AppHost.lastToast()));
        assertEquals("Bob Rivers is available", AppHost.lastToast());
        assertEquals(View.GONE, MainActivity.bottomBar.getVisibility());
    }

    /** The power of one frequency in the samples (Goertzel). */
    private static double power(short[] pcm, double frequency) {
        double coefficient = 2 * Math.cos(2 * Math.PI * frequency / 16000), s1 = 0, s2 = 0;
        for (short sample : pcm) {
            double s0 = sample + coefficient * s1 - s2;
            s2 = s1;
            s1 = s0;
        }
        return s1 * s1 + s2 * s2 - coefficient * s1 * s2;
    }

    @Test
    public void keypadDigitsGoIntoThePrivateCallsAudio() throws Exception {
        // bob's private call to alice selects it on her side; it stays her private call after his talk
        ObjectNode request = bob.body();
        request.put("CallID", BridaVelSystem.deviceUuid.toString());
        request.put("Action", 0);
        bob.send(PttJobTest.PTT_REQUEST, request);
        PttJobTest.talk(bob, 5);
        AppHost.waitFor(() -> BridaVelSystem.session.callManager.currentCall != null);
        request.put("Action", 1);
        bob.send(PttJobTest.PTT_REQUEST, request);
        for (int status : new int[] {0, 1, 2, 3}) {
            PttJobTest.callStatus(bob, status);
        }

        // alice types 5 on the PTT panel's keypad and sends it: she talks to bob, the tones in her voice
        PTTLayout panel = MainActivity.pttLayout;
        panel.findViewById(R.id.ptt_dialpad).performClick();
        com.bridavel.views.DialpadControl pad =
                (com.bridavel.views.DialpadControl) panel.getChildAt(panel.getChildCount() - 1);
        List<View> keys = new ArrayList<>();
        pad.findViewsWithText((ArrayList<View>) keys, "5", View.FIND_VIEWS_WITH_TEXT);
        ((View) keys.get(0).getParent()).performClick();
        keys.clear();
        pad.findViewsWithText((ArrayList<View>) keys, main.getString(R.string.dialpad_send), View.FIND_VIEWS_WITH_TEXT);
        ((View) keys.get(0).getParent()).performClick();
        assertEquals(BridaVelSystem.deviceUuid.toString(), PttJobTest.callStatus(bob, 0).path("UserID").asText());
        com.bridavel.codecs.Opus decoder = new com.bridavel.codecs.Opus(16000, 320);
        boolean dtmf = false;
        for (int i = 0; i < 150 && !dtmf; i++) {
            byte[] payload = bob.receiveRtp(5000);
            if (payload != null && payload.length > 1) {
                short[] pcm = new short[320];
                decoder.decode(payload, pcm, payload.length);
                // the digit 5 is 770 Hz with 1336 Hz; the microphone's own tone is 440 Hz
                dtmf = power(pcm, 770) > 10 * power(pcm, 440) && power(pcm, 1336) > 10 * power(pcm, 440);
            }
        }
        assertTrue("no DTMF in alice's audio", dtmf);
        PttJobTest.callStatus(bob, 1);
        PttJobTest.callStatus(bob, 9);
        PttJobTest.callStatus(bob, 2); // the tones sent, she gives the floor back
        PttJobTest.callStatus(bob, 3);
    }

    private View videoPanel() {
        return main.findViewById(R.id.videoLayout);
    }

    /** Bob's video call (type 10), accepted by itself (autoAcceptGroup): the video panel names him. */
    private String aliceAcceptsBobsVideoCall() throws Exception {
        String callId = UUID.randomUUID().toString();
        ObjectNode invite = callBody(callId);
        invite.put("Type", 10);
        invite.put("DeviceID", BridaVelSystem.deviceUuid.toString());
        bob.send(CALL_INVITE, invite);
        AppHost.waitFor(() -> videoPanel().getVisibility() == View.VISIBLE);
        assertEquals(0, bob.await(PTT_CONTROL, 10000).path("Response").asInt());
        assertEquals(View.VISIBLE, videoPanel().getVisibility());
        assertTrue(shown(videoPanel()).toString(), shown(videoPanel()).contains("Bob Rivers"));
        return callId;
    }

    /** Alice's phone has a front and a back camera. */
    private static void declareCameras() {
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Bob's video call has his camera on: his frames are played on alice's panel. */
    private void bobsVideoPlays(String callId) throws Exception {
        bob.send(CALL_CONTROL, callBody(callId).put("Control", 2).put("Param", 1));
        int played = SDLView.framesPlayed;
        for (int i = 0; i < 50 && SDLView.framesPlayed == played; i++) {
            bob.sendVideo(new byte[] {0, 0, 0, 1, 0x65, (byte) i});
            Thread.sleep(100);
        }
        assertTrue("bob's video not played", SDLView.framesPlayed > played);
    }

    /** Alice turns her camera on (or off) in the panel, and the server has her CALL_CONTROL {Control 2, Param}. */
    private void aliceSwitchesHerCamera(int param) throws Exception {
        int before = controls(param);
        videoPanel().findViewById(R.id.switch_camera).performClick();
        AppHost.waitFor(() -> controls(param) > before);
        assertTrue("no video control " + param, controls(param) > before);
    }

    private int controls(int param) {
        return (int) server.received("alice", CALL_CONTROL).stream()
                .filter(c -> c.path("Control").asInt() == 2 && c.path("Param").asInt() == param).count();
    }

    /** One frame of alice's camera. */
    private static void cameraFrame() {
        VideoCamera camera = VideoManager.currentCamera;
        shadowOf(camera.camera).invokePreviewCallback(new byte[camera.frameSize]);
    }

    @Test
    public void bobsVideoCallShowsHisVideoSendsHersAndItsCloseHangsUp() throws Exception {
        declareCameras();
        String callId = aliceAcceptsBobsVideoCall();
        bobsVideoPlays(callId);
        aliceSwitchesHerCamera(1);
        assertEquals(5, bob.await(CALL_CONTROL, 10000).path("Type").asInt()); // her camera's view
        cameraFrame();
        assertNotNull("alice's video did not reach bob", bob.receiveVideo(5000));
        videoPanel().findViewById(R.id.close_video).performClick();
        ObjectNode end = bob.await(CALL_CONTROL, 10000);
        assertEquals(callId, end.path("CallID").asText());
        assertEquals(1, end.path("Type").asInt());
        AppHost.waitFor(() -> videoPanel().getVisibility() == View.GONE);
        assertEquals(View.GONE, videoPanel().getVisibility());
    }

    @Test
    public void aVideoCallEndedByBobClosesThePanelAndReleasesTheCamera() throws Exception {
        declareCameras();
        String callId = aliceAcceptsBobsVideoCall();
        aliceSwitchesHerCamera(1);
        Camera camera = VideoManager.currentCamera.camera;
        bob.send(CALL_CONTROL, callBody(callId).put("Control", 1));
        AppHost.waitFor(() -> videoPanel().getVisibility() == View.GONE);
        assertEquals(View.GONE, videoPanel().getVisibility());
        assertEquals(main.getString(R.string.call_ended), AppHost.lastToast());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void herCameraOffStopsHerVideoAndKeepsBobsAndTheCamera() throws Exception {
        declareCameras();
        String callId = aliceAcceptsBobsVideoCall();
        bobsVideoPlays(callId);
        aliceSwitchesHerCamera(1);
        cameraFrame();
        assertNotNull("alice's video did not reach bob", bob.receiveVideo(5000));
        aliceSwitchesHerCamera(0);
        while (bob.receiveVideo(300) != null) {
            // the rest of the frame that was under way
        }
        cameraFrame();
        assertNull("alice's video still reaches bob", bob.receiveVideo(1000));
        // The call-state update that camera off makes leaves her camera open and bob's video playing.
        assertFalse(shadowOf(VideoManager.currentCamera.camera).isReleased());
        bobsVideoPlays(callId);
    }

    @Test
    public void switchingCamerasTellsBobTheOtherCamerasView() throws Exception {
        declareCameras();
        String callId = aliceAcceptsBobsVideoCall();
        videoPanel().findViewById(R.id.minimize_video).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, VideoManager.currentCamera.cameraInfo.facing);
        ObjectNode update = bob.await(CALL_CONTROL, 10000);
        assertEquals(callId, update.path("CallID").asText());
        assertEquals(5, update.path("Type").asInt());
        assertTrue(update.path("Data").has("Rotation"));
    }

    @Test
    public void withoutACameraThePanelStaysOpen() throws Exception {
        aliceAcceptsBobsVideoCall();
        aliceSwitchesHerCamera(1);
        assertNull(((VideoLayout) videoPanel()).camera);
        assertTrue(videoPanel().findViewById(R.id.close_video).isShown());
    }

    @Test
    public void aMinimizedVideoPanelComesBackWithItsButtons() throws Exception {
        aliceAcceptsBobsVideoCall();
        videoPanel().findViewById(R.id.back_video).performClick();
        assertEquals(View.GONE, videoPanel().getVisibility());
        com.bridavel.views.TabBottomButton tab = main.findViewById(R.id.video_button);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.onFling(null, null, 0, 2000); // the user flings the video tab button
        assertEquals(View.VISIBLE, videoPanel().getVisibility());
        assertTrue(videoPanel().findViewById(R.id.close_video).isShown());
    }
}
