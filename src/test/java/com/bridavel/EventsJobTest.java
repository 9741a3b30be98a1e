package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.ui.SessionState;
import app.settings.ChannelControl;
import app.ui2.AudioDownloadDialog;
import app.ui2.DateRangeDialogFragment;
import app.ui2.EventRecord;

import com.bridavel.codecs.Opus;
import com.bridavel.views.EventRecordView;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.DispatchServer;

/** The events tab: the talks and messages of the session, narrowed by date and filter; a talk's recording replayed. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobTest {
    static final int CALL_RESPONSE = 35, PTT_REQUEST = 37, PTT_RESPONSE = 38;
    static final int RESOURCE_REQUEST = 67, RESOURCE_READ = 69, RESOURCE_CLOSE = 71;
    static final UUID PATROL = UUID.fromString("b26a3559-1691-4ef7-853b-524dc81ff2c1");

    private DispatchServer server;
    private PeerDevice bob;
    private MainActivity main;
    private Intent mainIntent;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
        AppHost.hostMediaPlayer();
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(login, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        mainIntent = next[0];
    }

    @After
    public void stopAll() {
        bob.close();
        AppHost.endProcess();
        server.stop();
    }

    private void openMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
    }

    /** bob talks on Patrol: frames of a tone as Opus RTP, one each 20 ms; returns the session id and the frames sent. */
    private String talk(int frames, List<byte[]> sent) throws Exception {
        ObjectNode request = bob.body();
        request.put("CallID", PATROL.toString());
        request.put("Action", 2);
        bob.send(PTT_REQUEST, request);
        assertEquals(0, bob.await(PTT_RESPONSE, 10000).path("State").asInt());
        String session = bob.await(CALL_RESPONSE, 10000).path("SessionID").asText();
        Opus encoder = new Opus(16000, 320);
        short[] pcm = new short[320];
        byte[] out = new byte[1024];
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 330 * (f * 320 + i) / 16000));
            }
            byte[] payload = java.util.Arrays.copyOf(out, encoder.encode(out, pcm, pcm.length));
            bob.sendRtp(payload);
            if (sent != null) {
                sent.add(payload);
            }
            Thread.sleep(20);
        }
        Thread.sleep(200); // the last RTP reaches the server before the talk ends
        request.put("Action", 3);
        bob.send(PTT_REQUEST, request);
        bob.await(PTT_RESPONSE, 10000);
        return session;
    }

    private EventsActivity eventsTab() {
        main.tabHost.setCurrentTabByTag("events");
        shadowOf(Looper.getMainLooper()).idle();
        return (EventsActivity) main.getCurrentActivity();
    }

    private static int rowOf(EventsActivity events, String id) {
        for (int i = 0; i < events.adapter.getCount(); i++) {
            if (((EventRecord) events.adapter.getItem(i)).sender.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Long-presses the row of that event and picks the menu entry (0 replay, 1 delete). */
    private static void rowMenu(EventsActivity events, String id, int entry) {
        EventRecordView row = (EventRecordView) events.adapter.getView(rowOf(events, id), null, events.listView);
        assertTrue(row.performLongClick());
        ListView menu = (ListView) find(row.menuDialog.getWindow().getDecorView(), ListView.class);
        menu.performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pickDates(EventsActivity events, Calendar day) {
        events.dateButton.performClick();
        events.getFragmentManager().executePendingTransactions();
        DateRangeDialogFragment dates = (DateRangeDialogFragment) events.getFragmentManager().findFragmentByTag("dates");
        for (android.widget.DatePicker picker : new android.widget.DatePicker[] {dates.startPicker, dates.endPicker}) {
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        dates.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void talkRowNarrowsByDateAndReplaysItsRecordingFetchedFromTheServer() throws Exception {
        openMain();
        List<byte[]> sent = new java.util.ArrayList<>();
        String session = talk(250, sent);
        AppHost.waitFor(() -> main.database.getEventType(session) != 0);
        EventsActivity events = eventsTab();
        assertEquals(1, events.adapter.getCount());
        assertEquals(10, ((EventRecord) events.adapter.getItem(0)).type);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDates(events, yesterday);
        assertEquals(0, events.adapter.getCount());
        assertEquals(View.VISIBLE, events.emptyView.getVisibility());
        pickDates(events, Calendar.getInstance());
        assertEquals(1, events.adapter.getCount());

        // Replay: the recording comes over 67, 69 (at most 8192 bytes each, up to its Size) and 71, then plays
        rowMenu(events, session, 0);
        AudioDownloadDialog dialog = (AudioDownloadDialog) ChannelControl.currentDialog;
        assertNotNull("no player dialog", dialog);
        AppHost.waitFor(() -> dialog.playing);
        assertTrue("not playing", dialog.playing && dialog.player.isPlaying());
        ByteArrayOutputStream recording = new ByteArrayOutputStream();
        for (byte[] frame : sent) {
            recording.write(frame.length >> 8);
            recording.write(frame.length);
            recording.write(frame);
        }
        File file = new File(dialog.filePath);
        assertEquals(session + ".mp3", file.getName());
        assertTrue(java.util.Arrays.equals(recording.toByteArray(), Files.readAllBytes(file.toPath())));
        assertEquals(1, server.received("alice", RESOURCE_REQUEST).size());
        assertEquals(session, server.received("alice", RESOURCE_REQUEST).get(0).path("FileID").asText());
        List<ObjectNode> reads = server.received("alice", RESOURCE_READ);
        assertTrue("one chunk only: " + recording.size(), reads.size() > 1);
        int total = 0;
        for (ObjectNode read : reads) {
            assertTrue(read.toString(), read.path("Size").asInt() <= 8192);
            total += read.path("Size").asInt();
        }
        assertEquals(recording.size(), total);
        assertEquals(1, server.received("alice", RESOURCE_CLOSE).size());

        // the end of the playback closes the dialog; a replay plays the stored file without asking the server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(dialog.isShowing());
        rowMenu(events, session, 0);
        AudioDownloadDialog again = (AudioDownloadDialog) ChannelControl.currentDialog;
        assertTrue(again != dialog && again.playing);
        assertEquals(1, server.received("alice", RESOURCE_REQUEST).size());
    }

    @Test
    public void messageRowIsUnreadHasNoRecordingAndIsDeleted() throws Exception {
        openMain();
        String talkSession = talk(10, null);
        String message = server.consoleMessage("dispatch", "alice", "report in", null, null).toString();
        AppHost.waitFor(() -> main.database.getEventType(talkSession) != 0 && main.database.getEventType(message) != 0);
        EventsActivity events = eventsTab();
        assertEquals(2, events.adapter.getCount());

        // the unread filter lists the message, not the talk
        events.filterSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, EventsActivity.filterCode(events.filter));
        assertEquals(1, events.adapter.getCount());
        assertEquals(message, ((EventRecord) events.adapter.getItem(0)).sender);
        // so does the "Message" filter (etype 4)
        events.filterSpinner.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.adapter.getCount());
        assertEquals(message, ((EventRecord) events.adapter.getItem(0)).sender);

        // the server holds no recording under the message's id: file_not_found, the dialog closes
        rowMenu(events, message, 0);
        Dialog dialog = ChannelControl.currentDialog;
        AppHost.waitFor(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.file_not_found), AppHost.lastToast());

        // Delete takes the row from the list and the table
        rowMenu(events, message, 1);
        assertEquals(-1, rowOf(events, message));
        main.tabHost.setCurrentTabByTag("contacts");
        eventsTab();
        assertEquals(0, events.adapter.getCount());

        // a replay that loses the server on its way closes its dialog ("Disconnected")
        events.filterSpinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        rowMenu(events, talkSession, 0);
        Dialog download = ChannelControl.currentDialog;
        assertTrue(download != dialog && download.isShowing());
        server.stop();
        AppHost.waitFor(() -> !download.isShowing());
        assertFalse(download.isShowing());
    }

    @Test
    public void historyOfEarlierRunsIsPurgedByAgeAndMissedCallsFiltered() throws Exception {
        // the events table of earlier runs: a talk 40 days old, a missed call and a talk of today
        long now = System.currentTimeMillis();
        String old = history(now - 40L * 24 * 3600 * 1000, 10, 12);
        String missed = history(now - 60000, 10, 4);
        String received = history(now - 30000, 10, 12);
        openMain();
        AppHost.waitFor(() -> main.database.getEventType(old) == 0);
        EventsActivity events = eventsTab();
        assertEquals(-1, rowOf(events, old));
        assertEquals(2, events.adapter.getCount());

        events.filterSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.adapter.getCount());
        assertEquals(missed, ((EventRecord) events.adapter.getItem(0)).sender);
        assertTrue(rowOf(events, received) < 0);
    }

    private static String history(long time, int type, int state) {
        SessionState event = new SessionState();
        event.uuid = UUID.randomUUID();
        event.retryCount = type;
        event.flags = state;
        event.statusCode = 1;
        event.startTime = time;
        event.tokenId = BridaVelSystem.localUserId;
        event.groupName = "Patrol";
        BridaVelSystem.database.saveEvent(event);
        return event.uuid.toString();
    }
}
